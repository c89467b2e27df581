/*
 * Debug menu action that runs a bookshelf sync function test followed by a full sync and reports
 * each stage with a toast. It builds a BookShelfSync from the activity's managers and serializes
 * the bookshelf data. It passes that data, with a ShelfActivity$23$1 listener, to a new background
 * thread. The listener's onTestFinished then leads through the nested classes to doSync and a
 * final result toast.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.widget.Toast;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.sync.contents.bookshelf.BookShelfSync;
import com.talbeza.android.sh_bleach.sync.contents.bookshelf.BookShelfSync$10;
import com.talbeza.android.sh_bleach.sync.contents.bookshelf.BookShelfSync$SyncFunctionTestListener;

class ShelfActivity$23 implements MenuData$OnActionListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$23(ShelfActivity shelfActivity) {
        this.shelfActivity = shelfActivity;
    }

    @Override
    public final boolean perform() {
        Toast.makeText(this.shelfActivity, "ファンクションテストを開始します", Toast.LENGTH_LONG).show();
        PBApplication pBApplication = (PBApplication) this.shelfActivity.getApplication();
        MGAccountManager accountManager = pBApplication.getAccountManager();
        BookShelfSync bookShelfSync = new BookShelfSync();
        MGFileManager fileManager = this.shelfActivity.fileManager;
        MGPurchaseContentsManager purchaseManager = this.shelfActivity.purchaseManager;
        MGDatabaseManager databaseManager = this.shelfActivity.databaseManager;
        NetworkConnection networkConnection = this.shelfActivity.networkConnection;
        // Passes the application's device id and two fixed strings together with the activity's
        // managers.
        bookShelfSync.initialize(purchaseManager, databaseManager, accountManager, this.shelfActivity.syncManager, pBApplication.getDid(), "SHXM03A", "1.0.4");
        BookShelfSync$SyncFunctionTestListener listener = new ShelfActivity$23$1(this, bookShelfSync);
        String serializeBookshelfData = bookShelfSync.serializeBookshelfData();
        // When nothing is serialized, the test is skipped and onTestFinished is called directly on
        // this thread, so the full sync still starts.
        if (serializeBookshelfData == null) {
            listener.onTestFinished();
        } else {
            new Thread(new BookShelfSync$10(bookShelfSync, serializeBookshelfData, listener)).start();
        }
        // Mode 0 is set at once while the test keeps running in the background.
        this.shelfActivity.setShelfMode(0);
        return true;
    }
}
