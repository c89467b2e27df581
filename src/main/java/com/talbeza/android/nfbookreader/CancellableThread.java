package com.talbeza.android.nfbookreader;

/**
 * A thread that stops its work once cancelled is set; the ContentOperator sets it and joins the
 * thread before opening another content.
 */
public class CancellableThread extends Thread {
    public volatile boolean cancelled = false;

    public CancellableThread() {
        super();
    }

    public CancellableThread(Runnable runnable) {
        super(runnable);
    }

    public CancellableThread(String threadName) {
        super(threadName);
    }
}
