/*
 * Creates a new thread for each task it is given and sets it to Thread.MIN_PRIORITY, so the tasks
 * it runs work below normal priority.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import java.util.concurrent.ThreadFactory;

/**
 * 優先度の低いスレッドを生成する
 */
class ReaderActivity$HttpGetThreadFactory implements ThreadFactory {
    final ReaderActivity    activity;
    
    ReaderActivity$HttpGetThreadFactory(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override
    public Thread newThread(Runnable command) {
        Thread computeThread = new Thread(command);
        computeThread.setPriority(Thread.MIN_PRIORITY);
        return computeThread;
    }
}
