/*
 * Debug menu action that round-trips the contents info through JSON on the calling thread. It
 * initializes a ContentsInfoSync with the activity's managers and the application's account
 * manager and device id. It converts getContentsInfos to JSON, parses those bytes back with
 * parseContentsInfos and applies the parsed list. It then shows a short toast and returns to shelf
 * mode 0.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.widget.Toast;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.sh_bleach.sync.contents.contentsinfo.ContentsInfoJsonTools;
import com.talbeza.android.sh_bleach.sync.contents.contentsinfo.ContentsInfoSync;

import java.io.ByteArrayInputStream;

class ShelfActivity$24 implements MenuData$OnActionListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$24(ShelfActivity shelfActivity) {
        this.shelfActivity = shelfActivity;
    }

    @Override
    public final boolean perform() {
        PBApplication pBApplication = (PBApplication) this.shelfActivity.getApplication();
        ContentsInfoSync contentsInfoSync = new ContentsInfoSync();
        MGFileManager fileManager = this.shelfActivity.fileManager;
        MGPurchaseContentsManager purchaseManager = this.shelfActivity.purchaseManager;
        MGDatabaseManager databaseManager = this.shelfActivity.databaseManager;
        MGAccountManager accountManager = pBApplication.getAccountManager();
        SyncManager syncManager = this.shelfActivity.syncManager;
        contentsInfoSync.initialize(purchaseManager, databaseManager, accountManager, pBApplication.getDid(), "SHXM03A", "1.0.4");
        // Round-trip the contents info through JSON and apply the result
        String toJson = ContentsInfoJsonTools.toJson(contentsInfoSync.getContentsInfos());
        // getBytes uses the platform default charset, so parseContentsInfos reads the JSON in that
        // encoding from an in-memory stream.
        contentsInfoSync.applyContentsInfos(ContentsInfoSync.parseContentsInfos(new ByteArrayInputStream(toJson.getBytes())));
        Toast.makeText(this.shelfActivity, "完了しました", Toast.LENGTH_SHORT).show();
        this.shelfActivity.setShelfMode(0);
        return true;
    }
}
