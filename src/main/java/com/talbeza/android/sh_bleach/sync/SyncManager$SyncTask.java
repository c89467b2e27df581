/*
 * Entry kept in runningTasks for an admitted run: the FutureTask, its runnable, and the
 * stopRequested flag that cancelSync sets for targets to poll.
 */
package com.talbeza.android.sh_bleach.sync;

import java.util.concurrent.FutureTask;

class SyncManager$SyncTask {

    final FutureTask<Void> future;
    final SyncManager$SyncRunnable runnable;
    boolean stopRequested;
    final SyncManager manager;

    public SyncManager$SyncTask(SyncManager manager, FutureTask<Void> future, SyncManager$SyncRunnable runnable) {
        this.manager = manager;
        stopRequested = false;
        this.future = future;
        this.runnable = runnable;
    }
}
