/*
 * Deletes downloaded contents one ID at a time in the background while a horizontal progress
 * dialog counts them. onPreExecute, on the UI thread, shows the dialog sized to the ID count and
 * marks each known list item as deleting. doInBackground asks MGPurchaseContentsManager to delete
 * each ID in turn. onPostExecute clears the marks, dismisses the dialog and drops the context,
 * manager and message. onProgressUpdate and onDeleteFinished use the dialog created in
 * onPreExecute, so they rely on that call order.
 */
package com.talbeza.android.sh_bleach.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager$DeleteDownloadContentsListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * コンテンツを削除するAsyncTaskBase.
 */
public class ContentsDeleteTaskBase extends AsyncTask {

    /** progress表示 */
    private ProgressDialog   progressDialog;

    /** 対象のコンテンツID */
    private final List<String> contentsIds;

    /** 進捗表示回数 */
    private int                     progressCount;

    private Context                     context;

    private String                  message;

    private MGPurchaseContentsManager purchaseManager;

    public ContentsDeleteTaskBase(Context context, MGPurchaseContentsManager purchaseManager, List<String> contentsIds, String message) {

        this.progressCount = 0;
        // The list is copied and wrapped as unmodifiable, so later changes to the caller's list do
        // not change which IDs are deleted or the dialog maximum.
        this.contentsIds = Collections.unmodifiableList(new ArrayList<String>(contentsIds));
        this.context = context;
        this.message = message;
        this.purchaseManager = purchaseManager;
    }

    private Boolean deleteContents() {
        for(int i = 0; i < contentsIds.size(); i++) {
            final String cid = contentsIds.get(i);
            final CountDownLatch latch = new CountDownLatch(1);
            // A true return counts the ID as done. A false return waits up to 150 seconds for the
            // listener's onDeleteFinished, then retries the same ID with a fresh latch, because i
            // is stepped back before the loop increments it.
            if (purchaseManager.deleteDownloadContents(cid, new MGPurchaseContentsManager$DeleteDownloadContentsListener() {
                @Override
                public final void onDeleteFinished() {
                    latch.countDown();
                }
            })) {
                // Each counted ID advances the dialog by one through onProgressUpdate, e.g. three
                // successful IDs fill a dialog whose maximum is 3.
                publishProgress(new Void[]{null});
            }
            else {
                //onDeleteFinishedが呼ばれるまで待つ。
                boolean success = false;
                try {
                    success = latch.await(150L, TimeUnit.SECONDS);
                }
                catch(InterruptedException e) {
                    e.printStackTrace();
                }
                //time out
                if (success == false) {
                    // A timeout or an interrupt leaves success false and ends the whole run with
                    // false; the remaining IDs are not attempted.
                    return false;
                }
                //待ち終わったので同じコンテンツを再度処理する
                --i;
            }
        }
        return true;
    }

    /**
     * The deleting mark is cleared from every item, including IDs the loop never reached.
     */
    public void onDeleteFinished(Boolean result) {
        //削除対象のアイテムのマークを外す
        for ( String cid : contentsIds ){
            MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(cid);
            if (item != null) {
                item.setDeleting(false);
            }
        }
        
        // An AsyncTask instance runs only once, so clearing these references ends this object's
        // use.
        progressDialog.dismiss();

        context = null;
        purchaseManager = null;
        message = null;
    }

    /*
     * (非 Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
     */
    @Override
    protected Object doInBackground(Object[] arg0) {
        return deleteContents();
    }

    /*
     * (非 Javadoc)
     *
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    public void onPostExecute(Object result) {
        onDeleteFinished((Boolean)result);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        progressDialog = MGDialogManager.createProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.setMax(contentsIds.size());
        progressDialog.setProgress(0);
        progressDialog.show();

        //削除対象のアイテムをマークする
        for ( String cid : contentsIds ){
            MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(cid);
            if (item != null) {
                item.setDeleting(true);
            }
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.os.AsyncTask#onProgressUpdate(java.lang.Object[])
     */
    @Override
    protected void onProgressUpdate(Object[] values) {
        ++progressCount;
        progressDialog.setProgress(progressCount);
    }
}
