/*
 * Background task that deletes a content's directory while a non-cancelable spinner dialog covers
 * the screen. onPreExecute builds and shows the dialog on the UI thread, and doInBackground
 * removes the directory off it. onPostExecute then dismisses the dialog and notifies the viewer's
 * listener. The dialog field is set in onPreExecute and read in onPostExecute, so the task must be
 * started through execute for both to run in that order.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;

/**
 * コンテンツファイルを削除する
 *
 */
class ContentCheckUtil$ContentCheckUtilForViewer$DeleteContent extends AsyncTask {
    private ProgressDialog progressDialog;
    final ContentCheckUtil$ContentCheckUtilForViewer viewer;
    private final Context context;
    private final String contentId;

    public ContentCheckUtil$ContentCheckUtilForViewer$DeleteContent(ContentCheckUtil$ContentCheckUtilForViewer viewer,
            Context context, String contentId) {
        super();
        this.viewer = viewer;
        this.context = context;
        this.contentId = contentId;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        MGContentsManager manager = viewer.contentsManager;
        String contentId = this.contentId;
        MGFileManager fileManager = manager.fileManager;
        // The true flag is passed straight through. No result is checked, so onPostExecute runs
        // the same way whether or not anything was removed.
        MGContentsManager.removeContentsDirectory(contentId, true);
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        progressDialog.dismiss();
        // A null listener is allowed; the dialog is still dismissed first.
        if (viewer.listener != null) {
            viewer.listener.onFinished();
        }
    }

    @Override
    protected void onPreExecute() {
        progressDialog = MGDialogManager.createProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.deleting_content));
        progressDialog.setCancelable(false);
        // The spinner style shows no percentage.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }
}
