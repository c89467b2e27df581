package com.talbeza.android.sh_bleach.common;

import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;

import java.util.ArrayList;

/**
 * Handles the database update for one received page and decides whether a user dependent sync has
 * to run before the result is reported.
 */
class MGPurchaseContentsManager$UpdateContentsListExecutor$3 implements MGPurchaseContentsManager$DbUpdatedListener {
    final MGPurchaseContentsManager$UpdateContentsListExecutor executor;
    final MGConnectionManager$MGResponse response;
    final boolean update;
    final int userTotalContents;
    final int userTotalPages;

    MGPurchaseContentsManager$UpdateContentsListExecutor$3(MGPurchaseContentsManager$UpdateContentsListExecutor executor, MGConnectionManager$MGResponse response, boolean update, int userTotalPages, int userTotalContents) {
        this.executor = executor;
        this.response = response;
        this.update = update;
        this.userTotalPages = userTotalPages;
        this.userTotalContents = userTotalContents;
    }

    /**
     * Callers pass an error code in the pageIndex slot; it is forwarded as a final result without
     * change.
     */
    static void notifyFinalResult(MGPurchaseContentsManager$UpdateContentsListExecutor$3 listener, int pageIndex, MGConnectionManager$MGResponse response) {
        listener.notifyResult(true, pageIndex, response);
    }

    final void notifyResult(boolean isFinalFlag, int pageIndex, MGConnectionManager$MGResponse response) {
        boolean hasUpdateFlag = false;
        // The pending-update check and its reset happen together under updateLock, so only one
        // result can claim a pending update.
        synchronized (this.executor.updateLock) {
            if (this.executor.hasPendingUpdate()) {
                hasUpdateFlag = true;
                MGPurchaseContentsManager$UpdateContentsListExecutor.setPendingUpdate(this.executor, false);
            }
        }
        // isFinalFlag fills both the isCancelRequested slot and the forceFlag slot of 3$4.
        this.executor.handler.post(new MGPurchaseContentsManager$UpdateContentsListExecutor$3$4(this, isFinalFlag, hasUpdateFlag, isFinalFlag, pageIndex, response));
    }

    public final void onDbUpdated(MGContentsManager$UpdateDbResult result, ArrayList<String> arrayList) {
        // After a stop request only finishExecution runs, and nothing is reported.
        if (this.executor.stopRequested) {
            this.executor.finishExecution();
            return;
        }
        switch (result) {
            case RESULT_CANCEL:
                this.executor.finishExecution();
                MGPurchaseContentsManager$UpdateContentsListExecutor.finishWithResult(this.executor, -7, this.executor.reply, null);
                return;
            case RESULT_NG:
                this.executor.finishExecution();
                MGPurchaseContentsManager$UpdateContentsListExecutor.finishWithResult(this.executor, -1, this.executor.reply, null);
                return;
            case RESULT_OK:
                MGPurchaseContentsManager$UpdateContentsListExecutor.markContentsUpdated(this.executor);
                // The ETag is only collected here; 3$1$1 stores it after a successful sync.
                this.executor.etagMap.put(this.response.url, this.response.etag);
                break;
            case RESULT_OK_RECEIVE_CONTENT_EMPTY:
                break;
            // Any other result is reported as non-final without touching the list.
            default:
                notifyResult(false, 0, this.response);
                return;
        }
        // Without update, or when hasStoredEtag holds for the URL, the result is reported at once;
        // otherwise the sync below runs first.
        if (!this.update || MGPurchaseContentsManager$UpdateContentsListExecutor.hasStoredEtag(this.response.url)) {
            if (this.update && MGPurchaseContentsManager$UpdateContentsListExecutor.hasStoredEtag(this.response.url)) {
                MGPurchaseContentsManager$UpdateContentsListExecutor.setPendingUpdate(this.executor, true);
            }
            // The list is refreshed now and reloaded later only while no update is running, and
            // only when an update is pending or hasStoredEtag is false.
            if ((this.executor.hasPendingUpdate() || !MGPurchaseContentsManager$UpdateContentsListExecutor.hasStoredEtag(this.response.url)) && !this.executor.purchaseManager.isUpdating()) {
                MGPurchaseContentsManager.runOnContentsList(new MGPurchaseContentsManager$UpdateContentsListExecutor$3$2(this));
                MGPurchaseContentsManager.runOnContentsListLocked(new MGPurchaseContentsManager$UpdateContentsListExecutor$3$3(this));
            }
            if (this.update) {
                // A last page here has no sync to wait for: the update ends before its report, so
                // the lists rebuilt on it read the reloaded list, not the cleared snapshot.
                this.executor.endUpdate();
            }
            notifyResult(false, 0, this.response);
            return;
        }
        // The user dependent part of the list has to be synchronized before the result is reported.
        MGPurchaseContentsManager.setListUpdateSuppressed(this.executor.purchaseManager, true);
        if (!this.executor.syncManager.requestStartSyncWithObserver(SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND, new MGPurchaseContentsManager$UpdateContentsListExecutor$3$1(this))) {
            // A false return means the observer never runs, so this path would never report a
            // result; it is treated as a fatal state.
            throw new IllegalStateException("MGPurchaseContentsManager:updateContentsListDB() SyncManager#requestStartSyncAndAddObserver() returned false");
        }
    }
}
