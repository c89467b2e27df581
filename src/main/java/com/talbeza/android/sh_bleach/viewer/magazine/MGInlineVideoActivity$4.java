/*
 * Background task that prepares an encrypted inline video for MGInlineVideoActivity. A
 * non-cancelable spinner dialog stays up while it runs. On STATUS_OK it plays the prepared file in
 * the activity's video view; on other outcomes it usually finishes the activity. On every outcome
 * it clears the activity's loadTask and dismisses the dialog.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.talbeza.android.sh_bleach.common.MGDialogManager;

class MGInlineVideoActivity$4 extends AsyncTask {
    ProgressDialog progressDialog;
    final MGInlineVideoActivity activity;

    MGInlineVideoActivity$4(MGInlineVideoActivity activity) {
        super();
        this.activity = activity;
    }

    protected Object doInBackground(Object[] params) {
        // Runs off the UI thread, reading fileName after onCreate has cut it to its prepared form;
        // the result is a boxed status code.
        return MGViewerUtil.prepareEncryptedFile(activity.fileName, activity.fileManager, activity.contentsManager, 
                activity.contentChecker, activity.contentName);
    }

    protected void onCancelled() {
        // Reached after cancelLoadTask; clearing loadTask first stops a later cancel from acting
        // on this task.
        activity.loadTask = null;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        activity.finishWithResult(-1);
    }

    protected void onPostExecute(Object resultObject) {
        Integer result = ((Integer) resultObject);
        activity.loadTask = null;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // If the task was cancelled, it finishes with -1 whatever the status.
        if (isCancelled()) {
            activity.finishWithResult(-1);
        }
        else if (result.intValue() == MGViewerUtil.STATUS_OK) {
            // 解凍済みのファイルを再生する
            activity.videoView.setVideoPath(activity.fileName);
            activity.videoView.start();
        }
        else if (result.intValue() != MGViewerUtil.STATUS_CHECK_FAILED) {
            activity.finishWithResult(-1);
        }
    }

    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Now loading... Please wait.");
        // The user cannot dismiss the dialog, so only cancelLoadTask or completion ends it.
        progressDialog.setCancelable(false);
        // Registered with MGDialogManager together with the owning activity.
        MGDialogManager.registerDialog(progressDialog, activity);
        progressDialog.show();
    }
}
