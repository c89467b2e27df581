/*
 * Runs a deferred "full" content check for one content ID taken from the intent's "CID" extra, on
 * the IntentService worker thread. It reads the pending parameters that the purchase contents
 * manager stored under that ID in delayEvaluationData and looks up the online list item. It then
 * clears any loaded license that has a name, if a purchase download may start, and passes
 * everything to checkAndDownloadWithMode in DELAY_EVALUATION_FULL mode. The outcome is reported
 * back through the item's dispatchEvent. The same monitor, delayEvaluationIds, guards both the
 * read of the pending entry and its removal from both collections in the finally block.
 */
package com.talbeza.android.sh_bleach.common;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.talbeza.android.sh_bleach.PBApplication;

import java.util.ArrayList;

public class MGContentsManagerDoCheckContentDelayEvaluationFullIntentService extends IntentService {
    public MGContentsManagerDoCheckContentDelayEvaluationFullIntentService() {
        super("MGContentsManagerDoCheckContentDelayEvaluationFullIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Lowers the worker thread to minimum priority so this background check yields CPU time to
        // other threads.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        PBApplication appContext = (PBApplication) getApplication();
        MGPurchaseContentsManager contentsManager = appContext.getPurchaseContentsManager();
        MGOnlineContentsListItem onLineContentsInf = null;
        MGContentsManager$MGLicense license = null;
        MGPurchaseContentsManager$ContentCheckDelayEvaluationPreData dlyData = null;
        ContentsInfo info = null;

        String cid = intent.getStringExtra("CID");
        if (cid == null) {
            Log.e("PUBLIS", "MGContentsManagerIntentService#onHandleIntent() cid=null");
        } else {
            // The lock is taken on delayEvaluationIds, not on the map being read, because that
            // object is the shared monitor for both collections in the finally block below.
            synchronized (contentsManager.delayEvaluationIds) {
                dlyData = contentsManager.delayEvaluationData.get(cid);
            }
            try {
                onLineContentsInf = MGPurchaseContentsManager.getOnlineItem(cid);
                if (onLineContentsInf == null) {
                    Log.e("PUBLIS", "MGPurchaseContentsManager:doContentCheckDelayEvaluationFull() item==null cid=" + cid);
                } else {
                    // With no pending parameters for this ID there is nothing to evaluate, so the
                    // item gets a download error event and no check runs.
                    if (dlyData == null) {
                        onLineContentsInf.dispatchEvent(ContentsListStatus.ActionEventType.RECEIVE_DOWNLOAD_ERROR);
                    } else {
                        // When checkOrder is set, the check waits 5 * 1000 = 5000 ms first; an
                        // interrupt only ends the wait early and processing still continues.
                        if (dlyData.checkOrder) {
                            try {
                                Thread.sleep(5 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (contentsManager.canStartPurchaseDownload(onLineContentsInf, dlyData.forceDownload)) {
                            license = contentsManager.loadLicense(onLineContentsInf.contentsId, MGContentsManager$LoadLicenseSortMode.SORT_FULL);
                            // A license that has a name is deleted from storage and dropped, so
                            // validation and the download below proceed with license == null.
                            if (license != null && license.name != null) {
                                MGPurchaseContentsManager.deleteLicenseFile(onLineContentsInf.contentsId);
                                license = null;
                            }
                            // Falls back to the first entry of loadContentsInfoList when the
                            // database has no record for cid; info stays null if that list is null
                            // or empty.
                            info = contentsManager.databaseManager2.loadContentsInfo(cid);
                            if (info == null) {
                                ArrayList<ContentsInfo> infoList = MGPurchaseContentsManager.loadContentsInfoList(onLineContentsInf.contentsId);
                                if (infoList != null && !infoList.isEmpty()) {
                                    info = infoList.get(0);
                                }
                            }
                            MGPurchaseContentsManager.validateLicenseContents(license, info, contentsManager.fileManager2);
                        }
                        // Runs whether or not canStartPurchaseDownload allowed the block above; in
                        // that case license stays null. RECEIVE_DOWNLOADED is dispatched only when
                        // the call returns true.
                        if (contentsManager.checkAndDownloadWithMode(onLineContentsInf, false, dlyData.listener, dlyData.wantLicense, dlyData.wantLatest, dlyData.checkOrder, license, dlyData.forceDownload, MGPurchaseContentsManager$DelayEvaluationMode.DELAY_EVALUATION_FULL, dlyData.versionCheckEnabled)) {
                            onLineContentsInf.dispatchEvent(ContentsListStatus.ActionEventType.RECEIVE_DOWNLOADED);
                        }
                    }
                }
            } finally {
                // The finally clause removes the ID from both collections even when the item
                // lookup fails or an exception escapes, so the ID never stays marked as pending.
                synchronized (contentsManager.delayEvaluationIds) {
                    contentsManager.delayEvaluationData.remove(cid);
                    contentsManager.delayEvaluationIds.remove(cid);
                }
            }
        }
    }
}
