/*
 * Runs on a low-priority worker thread after the contents-list sync has ended and decides what to
 * do with the pulled bookshelf response. A failed contents-list sync ends the bookshelf sync with
 * a network error. An error code of 3 skips the pulled data and only adds purchased contents to
 * the shelves. Otherwise the body is parsed and handed to applyShelfJsonData. Each path reports to
 * the sync listener either directly or through BookShelfSync$3$1$1$1 or BookShelfSync$3$1$1$2.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import com.talbeza.android.sh_bleach.bookshelf.BookshelfDB;
import com.talbeza.android.sh_bleach.bookshelf.ShelfUtils;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData$Result;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener$Result;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.text.ParseException;

class BookShelfSync$3$1$1
implements Runnable {

    final BookShelfSync$3$1 parent;
    final SyncNotifyData notifyData;

    BookShelfSync$3$1$1(BookShelfSync$3$1 parent, SyncNotifyData notifyData) {
        this.parent = parent;
        this.notifyData = notifyData;
    }

    @Override
    public void run() {
        // The response reported here is the one carried by the contents-list sync notification,
        // not the pulled bookshelf response.
        if (notifyData.result != SyncNotifyData$Result.RESULT_OK && notifyData.result != SyncNotifyData$Result.RESULT_OK_NOUPDATE) {
            parent.parent.listener.onSyncResult(SyncTargetContents$SyncListener$Result.RESULT_NG_WITH_NETWORK, notifyData.response);
            return;
        }
        // parent.response is the pull response. This point is reached only after
        // connectPullBookshelfData reported success, which it does for codes 0 and 3, so the path
        // past the check below handles code 0.
        int ecode = MGConnectionManager.parseErrorCode(parent.response.errorCode);
        // エラーコード3の場合は受信データを適用せずに購入済みコンテンツを本棚に追加する
        if (ecode == 3) {
            MGPurchaseContentsManager manager = parent.parent.sync.purchaseContentsManager;
            ShelfUtils.addPurchasedToBookshelves(parent.parent.sync.databaseManager, new BookShelfSync$3$1$1$1(this));
            return;
        }
        // jsonData stays null if any of the three caught exceptions is thrown while parsing;
        // exceptions of other types are not caught here.
        BookShelfJsonTools$BookShelfJsonData jsonData = null;
        try {
            byte[] responseData = parent.response.body;
            BookshelfDB.getInstance();
            jsonData = BookShelfJsonTools.parseShelfJson(responseData);
        }
        catch (JsonSyntaxException jsonSyntaxException) {
            jsonSyntaxException.printStackTrace();
        }
        catch (JsonIOException jsonIOException) {
            jsonIOException.printStackTrace();
        }
        catch (ParseException parseException) {
            parseException.printStackTrace();
        }
        // A body that fails to parse ends the sync with RESULT_NG and no response.
        if (jsonData == null) {
            parent.parent.listener.onSyncResult(SyncTargetContents$SyncListener$Result.RESULT_NG, null);
            return;
        }
        // The final sync result is chosen by BookShelfSync$3$1$1$2 from the ApplyResult.
        parent.parent.sync.applyShelfJsonData(jsonData, new BookShelfSync$3$1$1$2(this));
    }
}
