/*
 * Listener a target calls once a run ends, closing the run under the manager lock. It drops the
 * running entry, maps the target's result code to a notification result, reschedules exclusive
 * targets and posts SYNC_END.
 */
package com.talbeza.android.sh_bleach.sync;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

class SyncManager$SyncRunnable$1 implements SyncTargetBase$SyncTargetListener {
    final SyncManager$SyncRunnable runnable;
    SyncManager$SyncRunnable$1(final SyncManager$SyncRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onSyncResult(SyncTargetBase$Result resultCode, MGConnectionManager$MGResponse resGroup) {
        synchronized (runnable.manager) {
            // Removed first so isRunning is already false when observers get SYNC_END.
            runnable.manager.runningTasks.remove(runnable.syncType);
            SyncNotifyData$Result result;
            switch (resultCode) {
                case RESULT_OK:
                    result = SyncNotifyData$Result.RESULT_OK;
                    // Both success codes record the current time as the last sync, which starts
                    // the retry interval; failures keep the old time so the interval does not
                    // block a retry.
                    runnable.manager.lastSyncTimes.put(runnable.syncType, System.currentTimeMillis());
                    break;

                case RESULT_OK_NOUPDATE:
                    result = SyncNotifyData$Result.RESULT_OK_NOUPDATE;
                    //同期したけど、中身が変わらなかった場合も間隔を保持する
                    runnable.manager.lastSyncTimes.put(runnable.syncType, System.currentTimeMillis());
                    break;

                case RESULT_NG_BAD_CONDITION:
                    result = SyncNotifyData$Result.RESULT_NG_BADCONDITION;
                    break;

                case RESULT_NG_WITH_NETWORK:
                    result = SyncNotifyData$Result.RESULT_NG_WITH_NETWORK;
                    break;

                // Any other code is reported as plain RESULT_NG.
                default:
                    result = SyncNotifyData$Result.RESULT_NG;
                    break;
            }
            runnable.manager.scheduleIfNeeded(runnable.syncType);
            runnable.manager.postSyncNotify(runnable.syncType, SyncNotifyData$State.SYNC_END, result, resGroup);
        }
    }
}
