/*
 * Runs the admission checks for one requested sync as an operation on the purchase contents list,
 * then either starts the sync or reports why not. Every step holds the manager lock, so two
 * requests for one type cannot both pass the running check. An admitted run gets a FutureTask on
 * its own minimum-priority thread, registered in runningTasks before the thread starts so
 * SyncRunnable finds it. It always returns 0; results reach observers only through postSyncNotify.
 */
package com.talbeza.android.sh_bleach.sync;

import com.talbeza.android.sh_bleach.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

import java.util.List;
import java.util.concurrent.FutureTask;

class SyncManager$3 implements MGContentsManager$ContentsListOperationRunner {
    final boolean ignoreInterval;
    final SyncConfig$SyncType syncType;
    final SyncManager manager;

    SyncManager$3(SyncManager manager, SyncConfig$SyncType syncType) {
        this.manager = manager;
        this.syncType = syncType;
        // Always false here, so the retry interval is always checked.
        ignoreInterval = false;
    }

    @Override
    public final int runOnList(List<MGOnlineContentsListItem> onlineContentsList) {
        int ret;
        // 指定した端末でのsync可否をチェック
        ret = 0;
        synchronized (manager) {
            // A duplicate request gets only a SYNC_START carrying an error, and the running task
            // is left untouched.
            if (manager.runningTasks.containsKey(syncType)) {
                // 既に実行中
                manager.postSyncNotify(
                        syncType,
                        SyncNotifyData$State.SYNC_START,
                        SyncNotifyData$Result.RESULT_NG_ALREDY_STATED,
                        null);
            } else if (!manager.preCheckCanSync(syncType)) {
                manager.postSyncNotify(
                        syncType,
                        SyncNotifyData$State.SYNC_END,
                        SyncNotifyData$Result.RESULT_NG_BADCONDITION,
                        null);
            } else {
                SyncTargetBase target = SyncConfig.getTarget(syncType);
                target.setRequestInterface(manager.requestInterface);
                if (!manager.checkConditionCanSync(syncType, ignoreInterval)) {
                    // When the conditions fail, a retry is arranged. If the interval is already
                    // over, exclusive targets wait their retry count; otherwise
                    // requestStartSyncDelayed(type, 0) waits out the rest, e.g. 500 s when 100 of
                    // 600 s have passed.
                    if (manager.remainingSeconds(syncType, SyncManager.SYNC_INTERVAL_UNLIMITED) <= 0) {
                        manager.scheduleIfNeeded(syncType);
                    } else {
                        manager.requestStartSyncDelayed(syncType, 0);
                    }
                    manager.postSyncNotify(syncType, SyncNotifyData$State.SYNC_END, SyncNotifyData$Result.RESULT_NG_BADCONDITION, null);
                } else {
                    SyncManager$SyncRunnable runnable = new SyncManager$SyncRunnable(manager, syncType);
                    FutureTask<Void> future = new FutureTask<Void>(runnable, null);
                    SyncManager$SyncTask request = new SyncManager$SyncTask(manager, future, runnable);
                    Thread thread = new Thread(future);
                    // Registered before start so run() sees the entry; the new thread blocks on
                    // the manager lock until this method returns.
                    manager.runningTasks.put(syncType, request);
                    thread.setPriority(Thread.MIN_PRIORITY);
                    thread.start();
                }
            }
        }

        return ret;
    }
}
