package com.talbeza.android.sh_bleach.sync;

import android.content.Context;

/**
 * Callbacks a target polls while syncing. isStopRequested is false when no task is registered for
 * the type. isSuspended reads the volatile suspended flag.
 */
class SyncManager$6 implements SyncManager$SyncManagerRequestInterface {

    final SyncManager manager;
    SyncManager$6(SyncManager manager) {
        this.manager = manager;
    }
    @Override
    public final boolean isStopRequested(SyncConfig$SyncType syncType) {
        synchronized (manager) {
            SyncManager$SyncTask request = manager.runningTasks.get(syncType);
            return (request != null && request.stopRequested);
        }
    }

    @Override
    public final boolean isCancelled(SyncConfig$SyncType syncType) {
        synchronized (manager) {
            SyncManager$SyncTask request = manager.runningTasks.get(syncType);
            boolean ret = request.future.isCancelled();
            return ret;
        }
    }

    @Override
    public final Context getContext() {
        return manager.context;
    }

    @Override
    public final boolean isSuspended() {
        return manager.suspended;
    }
}
