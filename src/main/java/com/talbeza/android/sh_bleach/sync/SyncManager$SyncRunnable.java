/*
 * Body of one sync run, executed through a FutureTask on its own thread. Under the manager lock it
 * confirms that its task is still registered and not cancelled, and marks itself started. It then
 * posts SYNC_START and, outside the lock, calls the target's sync with SyncManager$SyncRunnable$1
 * as listener.
 */
package com.talbeza.android.sh_bleach.sync;

class SyncManager$SyncRunnable implements Runnable {

    final SyncConfig$SyncType syncType;
    private boolean started;
    final SyncManager manager;

    SyncManager$SyncRunnable(SyncManager manager, SyncConfig$SyncType syncType) {
        this.manager = manager;
        started = false;
        this.syncType = syncType;
    }

    public final boolean hasStarted() {
        synchronized (manager) {
            return started;
        }
    }

    @Override
    public void run() {
        synchronized (manager) {
            SyncManager$SyncTask request = manager.runningTasks.get(syncType);
            // A missing or cancelled task exits without any notification; cancelSync posts them
            // for runs that never started.
            boolean isCancelled = request == null ? true : request.future.isCancelled();
            if (isCancelled) {
                return;
            }
            started = true;
        }

        manager.postSyncNotify(
                syncType,
                SyncNotifyData$State.SYNC_START,
                SyncNotifyData$Result.RESULT_OK,
                null);

        SyncConfig
                .getTarget(syncType)
                .sync(syncType,
                        new SyncManager$SyncRunnable$1(this));

    }
}
