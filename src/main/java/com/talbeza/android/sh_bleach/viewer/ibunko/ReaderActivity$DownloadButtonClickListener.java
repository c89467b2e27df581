/*
 * Handles a tap on the download button by finding the book's online listing entry, rechecking
 * whether the content is already held, and opening the purchase dialog. Nothing happens when the
 * listing has no entry for the book's content id. The listing lookup uses the listener's own
 * BookInfo, while the holding check and the dialog use the BookInfo stored in Config under
 * "BookInfo".
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.view.View;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

class ReaderActivity$DownloadButtonClickListener implements View.OnClickListener {
    
    final ReaderActivity    activity;
    final BookInfo           bookInfo;

    ReaderActivity$DownloadButtonClickListener(ReaderActivity readerActivity, BookInfo bookInfo) {
        this.activity = readerActivity;
        this.bookInfo = bookInfo;
    }

    @Override
    public void onClick(View v) {
        MGOnlineContentsListItem contentListItem = MGContentsManager.getOnlineItem(bookInfo.contentId);
        if (contentListItem == null) {
            return;
        }
        BookInfo viewerBookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", (Object) null);
        // 作品のパスを使って内部の所持フラグ、状態を再取得
        boolean isExistContent = MGContentsManager.hasContent(viewerBookInfo.contentId);
        // The last dialog argument is true only when the item is marked not for sale or its sale
        // has stopped, and false otherwise.
        if (contentListItem.isNotForSale() || contentListItem.isSaleStopped()) {
            ReaderActivity.showContentBuyDialog(this.activity, viewerBookInfo.contentId, isExistContent, true);
        } else {
            ReaderActivity.showContentBuyDialog(this.activity, viewerBookInfo.contentId, isExistContent, false);
        }
    }
}
