/*
 * Exercises sync code on a background thread, and its only output is log lines under the PUBLIS
 * tag. With a non-null first argument it runs that target's content sync. Otherwise it builds a
 * BookShelfSync from the application's managers, logs its serialized shelf data and then calls
 * pullBookshelfData.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.sh_bleach.sync.SyncTargetBase;
import com.talbeza.android.sh_bleach.sync.SyncTargetBase$Result;
import com.talbeza.android.sh_bleach.sync.SyncTargetBase$SyncTargetListener;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener$Result;
import com.talbeza.android.sh_bleach.sync.contents.bookshelf.BookShelfSync;

/**
 * 同期機能のテスト（デバッグ用）。結果はログに出力する。
 * 同期対象を渡した場合はその対象のコンテンツ同期を実行し、渡さない場合は本棚同期の
 * 本棚情報の生成とサーバーからの取得を実行する。
 */
class SyncTestTask extends AsyncTask<SyncTargetBase, Void, Void> {
    private static final String LOG_TAG = "PUBLIS";
    /**
     * Used only to reach the PBApplication in the bookshelf path.
     */
    private final Activity activity;
    private final SyncManager syncManager;
    private final MGDatabaseManager databaseManager;

    SyncTestTask(Activity activity, SyncManager syncManager, MGDatabaseManager databaseManager) {
        this.activity = activity;
        this.syncManager = syncManager;
        this.databaseManager = databaseManager;
    }

    @Override
    protected Void doInBackground(SyncTargetBase... targets) {
        // Only the first argument is used; further targets are ignored. A null first argument
        // falls through to the bookshelf path.
        if (targets.length > 0 && targets[0] != null) {
            targets[0].sync(SyncConfig$SyncType.CONTENT, new SyncTargetBase$SyncTargetListener() {
                @Override
                public void onSyncResult(SyncTargetBase$Result result, MGConnectionManager$MGResponse response) {
                    // Nothing here waits on this listener; the line is logged whenever sync calls
                    // it.
                    Log.d(LOG_TAG, "SyncTestTask: content sync result=" + result);
                }
            });
            return null;
        }
        PBApplication application = (PBApplication) activity.getApplication();
        BookShelfSync sync = new BookShelfSync();
        // The user id comes from the sync manager; the two literal strings are passed as given.
        sync.initialize(application.getPurchaseContentsManager(), databaseManager, application.getAccountManager(),
                syncManager, syncManager.userId, "SHXM03A", "1.0.4");
        // Serialization happens before the pull is started, so this line never reflects what the
        // pull brings in.
        Log.d(LOG_TAG, "SyncTestTask: bookshelf json=" + sync.serializeBookshelfData());
        sync.pullBookshelfData(new SyncTargetContents$SyncListener() {
            @Override
            public void onSyncResult(SyncTargetContents$SyncListener$Result result, MGConnectionManager$MGResponse response) {
                Log.d(LOG_TAG, "SyncTestTask: bookshelf pull result=" + result);
            }
        });
        // Always returns null; results exist only in the log.
        return null;
    }
}
