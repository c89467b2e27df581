/*
 * Restores purchased contents to the main shelf off the main thread. onPreExecute opens a blocking
 * progress dialog. doInBackground runs MGPurchaseContentsManager.runOnContentsList with a
 * ShelfUtils$2 holding an id list, then runs a ShelfUtils$3 over the same list. onPostExecute
 * closes the dialog and reloads the shelf screen depending on the reported result.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;

import java.util.ArrayList;

/**
 * 購入済みで本棚に無いコンテンツをメインの本棚に戻す。処理中は進捗ダイアログを表示し、
 * 終了後に本棚画面を読み込み直す。
 */
class RecoverStartUpTask extends AsyncTask<Void, Void, ShelfUtils$Result> {
    private final Activity activity;
    private final MGDatabaseManager databaseManager;
    private ProgressDialog progressDialog;

    RecoverStartUpTask(Activity activity) {
        this.activity = activity;
        // Read once at construction; the application object must be a PBApplication.
        this.databaseManager = ((PBApplication) activity.getApplication()).getDatabaseManager();
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        // The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        MGDialogManager.registerDialog(progressDialog, activity);
    }

    @Override
    protected ShelfUtils$Result doInBackground(Void... params) {
        // A one-element array lets the anonymous listener write the result. It starts as
        // RESULT_NG, so if onResult is never called the task reports failure.
        final ShelfUtils$Result[] result = {ShelfUtils$Result.RESULT_NG};
        ArrayList<String> ids = new ArrayList<>();
        MGPurchaseContentsManager.runOnContentsList(new ShelfUtils$2(ids));
        // 同じスレッドで追加処理を行い、その結果を受け取る
        new ShelfUtils$3(ids, databaseManager, new ShelfUtils$AddToBookshelvesResultListener() {
            @Override
            public void onResult(ShelfUtils$Result r) {
                result[0] = r;
            }
        }).run();
        return result[0];
    }

    @Override
    protected void onPostExecute(ShelfUtils$Result result) {
        progressDialog.dismiss();
        // Only RESULT_OK with a ShelfActivity host reloads the shelf; any other result or host
        // just closes the dialog.
        if (result == ShelfUtils$Result.RESULT_OK && activity instanceof ShelfActivity) {
            ((ShelfActivity) activity).onShow();
        }
    }
}
