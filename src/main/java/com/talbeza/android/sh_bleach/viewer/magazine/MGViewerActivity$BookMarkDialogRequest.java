package com.talbeza.android.sh_bleach.viewer.magazine;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_bleach.common.MGNativeManager;
import com.talbeza.android.sh_bleach.viewer.common.BookMarkDialog;
import com.talbeza.android.sh_bleach.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_bleach.viewer.common.ViewerUtil;

import java.util.Date;

/**
 * The magazine viewer's side of the bookmark screen: a bookmark of the page shown keeps its file page number (ex1),
 * which the screen hands back as "PageNo" (onActivityResult, request 5).
 */
class MGViewerActivity$BookMarkDialogRequest implements BookMarkDialog.BookMarkDialogInterface {
    final MGViewerActivity activity;

    MGViewerActivity$BookMarkDialogRequest(MGViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final BookMarkListItem getCurrentBookMark() {
        BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
        if (bookInfo == null) {
            return null;
        }
        int page = MGNativeManager.getCurrentPage();
        BookMarkListItem bookMarkListItem = new BookMarkListItem();
        bookMarkListItem.cid = bookInfo.contentId;
        bookMarkListItem.ex1 = activity.purchaseManager6.getFilePageNumber(page);
        bookMarkListItem.ex2 = -1;
        bookMarkListItem.ex3 = -1;
        bookMarkListItem.pageRef = "";
        bookMarkListItem.page = page + 1;
        bookMarkListItem.date = new Date().getTime();
        ViewerUtil.truncateBookmarkTime(bookMarkListItem);
        return bookMarkListItem;
    }

    @Override
    public final boolean canClose() {
        return true;
    }
}
