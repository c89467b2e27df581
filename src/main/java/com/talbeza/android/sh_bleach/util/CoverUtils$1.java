/*
 * Runs the stale-cover sweep started by CoverUtils.deleteCovers on a background thread. It loads
 * the stored cover timestamps once and walks the id list. Each id that isCoverOutdated flags is
 * recorded and its file under tmp is deleted. The collected ids then go to the listener on the UI
 * thread; the caller supplies the list that is filled here.
 */
package com.talbeza.android.sh_bleach.util;

import android.os.AsyncTask;

import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 更新日時が変わっているカバー画像を削除するタスク
 */
final class CoverUtils$1 extends AsyncTask<Void, Void, Void> {

    final MGDatabaseManager databaseManager;
    final ArrayList<String> idList;
    final ArrayList<String> deletedIdList;
    final CoverUtils$DeleteCoverListener listener;

    CoverUtils$1(MGDatabaseManager mgdatabasemanager, ArrayList<String> arraylist,
            ArrayList<String> arraylist1, CoverUtils$DeleteCoverListener deletecoverlistener) {
        this.databaseManager = mgdatabasemanager;
        this.idList = arraylist;
        this.deletedIdList = arraylist1;
        this.listener = deletecoverlistener;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        //ファイル確認のみなので優先度を低くしておく
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        // The map is loaded once before the loop, so every id is checked against the same snapshot
        // instead of querying the database per id.
        HashMap<String, Long> coverTimestamps = CoverUtils.loadCoverTimestamps(databaseManager);
        for (String s : idList) {
            // Stops early on cancel; ids already handled stay in deletedIdList.
            if (isCancelled()) {
                break;
            }
            if (CoverUtils.isCoverOutdated(s, coverTimestamps)) {
                // The id is recorded before the delete call, so it is listed whatever the deletion
                // itself does.
                deletedIdList.add(s);
                MGFileManager.deleteFileAndBackup("tmp" + File.separatorChar + s);
            }
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        // AsyncTask runs this on the UI thread only when the task was not cancelled; a null
        // listener just skips the notification.
        if (listener != null) {
            listener.onCoversDeleted(deletedIdList);
        }
    }
}
