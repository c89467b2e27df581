/*
 * Thread factory for SyncManager's scheduler that gives each delayed-start thread the lowest
 * priority so it yields to other work.
 */
package com.talbeza.android.sh_bleach.sync;

import java.util.concurrent.ThreadFactory;

class SyncManager$1 implements ThreadFactory {

    final SyncManager manager;

    SyncManager$1(SyncManager manager) {
        this.manager = manager;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread th = new Thread(runnable);
        th.setPriority(Thread.MIN_PRIORITY);
        return th;
    }
}
