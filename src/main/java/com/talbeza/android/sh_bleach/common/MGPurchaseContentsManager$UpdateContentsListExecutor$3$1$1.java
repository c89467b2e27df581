/*
 * Runs on its own thread after the user-dependent contents sync has ended. A successful sync that
 * brought new data, or a run that already updated contents, refreshes the list, swaps the active
 * contents table under the database write lock, saves the collected ETags, reloads the list and
 * stores the last-update marker. A successful sync with no change instead posts a handler task.
 * The sync result is then turned into an error code, onSyncFinished runs and the final result is
 * posted. If the refresh reported a change and no retrieve task is running, the items whose cover
 * info is missing or outdated are queued and the retrieve task is started.
 */
package com.talbeza.android.sh_bleach.common;

import com.talbeza.android.sh_bleach.sync.SyncNotifyData;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData$Result;
import com.talbeza.android.sh_bleach.util.CoverUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class MGPurchaseContentsManager$UpdateContentsListExecutor$3$1$1 implements Runnable {
    final MGPurchaseContentsManager$UpdateContentsListExecutor$3$1 observer;
    final SyncNotifyData syncData;

    MGPurchaseContentsManager$UpdateContentsListExecutor$3$1$1(MGPurchaseContentsManager$UpdateContentsListExecutor$3$1 observer, SyncNotifyData syncNotifyData) {
        this.observer = observer;
        this.syncData = syncNotifyData;
    }

    public void run() {
        boolean isContentsListChanged = false;
        boolean isSyncSucceeded = true;
        boolean hasUpdate = false;
        // RESULT_OK means new data, RESULT_OK_NOUPDATE means success without data, and any other
        // result counts as a failed sync.
        switch (this.syncData.result) {
            case RESULT_OK:
                hasUpdate = true;
                break;
            case RESULT_OK_NOUPDATE:
                break;
            default:
                isSyncSucceeded = false;
                break;
        }
        if (isSyncSucceeded) {
            // With nothing updated during the paging and nothing new from the sync, the tables are
            // not swapped. The posted runnable reports through handlePageError, and this method
            // still goes on to onSyncFinished and notifyFinalResult below.
            if (!this.observer.listener.executor.contentsUpdated && !hasUpdate) {
                this.observer.listener.executor.handler.post(new MGPurchaseContentsManager$UpdateContentsListExecutor$3$1$1$1(this));
            } else {
                // A nonzero return from this refresh is kept as "list changed", which later drives
                // the cover check at the end.
                isContentsListChanged = this.observer.listener.executor.purchaseManager.refreshContentsList(false, true) != 0;
                MGDatabaseManager dbManager = this.observer.listener.executor.databaseManager;
                // The preference write and the in-memory flag change under one write lock, so no
                // reader sees one without the other. CONTENTS_LIST becomes CONTENTS_LIST2, and any
                // other value becomes CONTENTS_LIST.
                dbManager.writeLock.lock();
                try {
                    // Switch the read target to the other contents table.
                    String currentEnabledTable = dbManager.contentsTableFlag;
                    String newEnabledTable;
                    if (!currentEnabledTable.equals("CONTENTS_LIST")) {
                        newEnabledTable = "CONTENTS_LIST";
                    } else {
                        newEnabledTable = "CONTENTS_LIST2";
                    }
                    dbManager.setPreference("CONTENT_LIST_READ_TARGET", newEnabledTable);
                    dbManager.contentsTableFlag = newEnabledTable;
                } finally {
                    dbManager.writeLock.unlock();
                }
                // ETags collected per URL while the pages were applied are persisted only here,
                // after the table swap.
                for (String url : this.observer.listener.executor.etagMap.keySet()) {
                    MGConnectionManager.storeEtag(url, (String) this.observer.listener.executor.etagMap.get(url));
                }
                this.observer.listener.executor.purchaseManager.refreshContentsList(true, false);
                MGContentsManager ml = this.observer.listener.executor.purchaseManager;
                String str;
                // selectedContentId is read under lastUpdateLock and then saved as the LIST_LASTUP
                // preference.
                synchronized (ml.lastUpdateLock) {
                    str = ml.selectedContentId;
                }
                ml.databaseManager.setPreference("LIST_LASTUP", str);
            }
        }
        int errorCode;
        switch (this.syncData.result) {
            case RESULT_OK:
            case RESULT_OK_NOUPDATE:
                errorCode = 0;
                break;
            default:
                errorCode = -1;
                // A failed sync maps to -1 unless its response carries an error code, which is
                // then parsed instead.
                if (this.syncData.response != null) {
                    errorCode = MGConnectionManager.parseErrorCode(this.syncData.response.errorCode);
                    break;
                }
                break;
        }
        if (this.syncData.result != SyncNotifyData$Result.RESULT_OK) {
            SyncNotifyData$Result result2 = SyncNotifyData$Result.RESULT_OK_NOUPDATE;
        }
        // onSyncFinished runs before the final result is posted, and errorCode travels as the int
        // argument of that final notification.
        this.observer.listener.executor.onSyncFinished();
        MGPurchaseContentsManager$UpdateContentsListExecutor$3.notifyFinalResult(this.observer.listener, errorCode, this.observer.listener.response);
        if (isContentsListChanged) {
            MGPurchaseContentsManager manager = this.observer.listener.executor.purchaseManager;
            // Covers are checked only when no list retrieve task exists; this is tested again
            // inside the lock before a task is created.
            if (manager.listRetrieveTask == null) {
                List<MGOnlineContentsListItem> itemList = new ArrayList<>();
                MGPurchaseContentsManager.runOnContentsList(new MGPurchaseContentsManager$4(manager, itemList));
                synchronized (manager.coverRegisterLock) {
                    boolean hasItems = false;
                    for (MGOnlineContentsListItem contentItem : itemList) {
                        // An item is queued when its info JSON cannot be read or its cover
                        // timestamp is outdated. The register is created lazily, sized to the
                        // whole item list.
                        HashMap<String, Long> itemLastUp = CoverUtils.loadCoverTimestamps(manager.databaseManager2);
                        if (!MGPurchaseContentsManager.readInfoJson(contentItem.contentsId) || CoverUtils.isCoverOutdated(contentItem.contentsId, itemLastUp)) {
                            if (manager.coverRetrieveRegister == null) {
                                manager.coverRetrieveRegister = new MGPurchaseContentsManager$CoverRetreiveRegister(itemList.size());
                            }
                            synchronized (manager.coverRegisterLock) {
                                manager.coverRetrieveRegister.addItem(contentItem);
                            }
                            hasItems = true;
                        }
                    }
                    // The loaded listener and the retrieve task are set up only if at least one
                    // item was queued.
                    if (hasItems) {
                        manager.coverRetrieveRegister.setCoverLoadedListener(new MGPurchaseContentsManager$5(manager));
                        if (manager.listRetrieveTask == null) {
                            manager.listRetrieveTask = new MGPurchaseContentsManager$6(manager);
                            manager.listRetrieveTask.execute(new Void[0]);
                        }
                    }
                }
            }
        }
    }
}
