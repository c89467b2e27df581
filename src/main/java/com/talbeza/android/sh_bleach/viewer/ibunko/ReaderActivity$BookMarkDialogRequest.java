/*
 * Gives the bookmark dialog a BookMarkListItem for the position now shown. The file mode picks
 * which fields hold the position. PDF puts the 1-based page in ex1, location-capable books put the
 * location string in pageRef, and text modes put three box positions in ex1 to ex3. page then gets
 * a progress percent for reflowable novels, a 1-based page number otherwise, or -1 when the view
 * is not paged.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.graphics.PointF;
import android.util.Log;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.BookInfo$Category;
import com.talbeza.android.ibunko.BookInfo$FileMode;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.aozora.BookAozora;
import com.talbeza.android.sh_bleach.viewer.common.BookMarkDialog;
import com.talbeza.android.sh_bleach.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_bleach.viewer.common.ViewerUtil;

import java.io.Serializable;
import java.util.Date;

class ReaderActivity$BookMarkDialogRequest implements BookMarkDialog.BookMarkDialogInterface {
    final ReaderActivity activity;

    ReaderActivity$BookMarkDialogRequest(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override
    public final BookMarkListItem getCurrentBookMark() {
        ReaderActivity readerActivity = this.activity;
        BookMarkListItem bookMarkListItem = new BookMarkListItem();
        PageNoManager pageNoManager = readerActivity.pageView.contentOperator.pageNoManager;
        int currentPage = readerActivity.pageView.contentOperator.targetPage;
        Serializable location = readerActivity.pageView.getLocation((PointF) null);
        BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
        if (bookInfo == null) {
            Log.e("PUBLIS", "ReaderActivity:getBookmarkInfo bookInfo is null");
            // A missing BookInfo makes the method return null, so callers must handle a null item.
            bookMarkListItem = null;
        } else {
            BookInfo$FileMode fileMode = bookInfo.fileMode;
            if (fileMode != BookInfo$FileMode.FILEMODE_AOZORA && fileMode != BookInfo$FileMode.FILEMODE_MOJIMONO
                    && fileMode != BookInfo$FileMode.FILEMODE_TEXT) {
                if (ViewerUtil.isPdf()) {
                    bookMarkListItem.cid = bookInfo.contentId;
                    // Counts from the first page number: currentPage 10 with first page 1 gives
                    // ex1 10.
                    bookMarkListItem.ex1 = currentPage - pageNoManager.getFirstPageNo() + 1;
                    bookMarkListItem.ex2 = -1;
                    bookMarkListItem.ex3 = -1;
                    bookMarkListItem.pageRef = "";
                } else if (bookInfo.supportsLocation() && location != null) {
                    bookMarkListItem.cid = bookInfo.contentId;
                    bookMarkListItem.ex1 = -1;
                    bookMarkListItem.ex2 = -1;
                    bookMarkListItem.ex3 = -1;
                    bookMarkListItem.pageRef = location.toString();
                }
            } else if (currentPage > 0) {
                // Text books store the bookmark as a three-part position inside the text
                int[] positions = (int[]) ((BookAozora) readerActivity.pageView.contentOperator.book).boxPosition(currentPage);
                bookMarkListItem.cid = bookInfo.contentId;
                bookMarkListItem.ex1 = positions[0];
                bookMarkListItem.ex2 = positions[1];
                bookMarkListItem.ex3 = positions[2];
                bookMarkListItem.pageRef = "";
            }
            if (readerActivity.isPaged()) {
                if (!bookInfo.isFixedLayout() && bookInfo.category == BookInfo$Category.NOVEL) {
                    // Reflowable novels record reading progress as a percent instead of a page
                    // number.
                    bookMarkListItem.page = ReaderActivity.calcProgressPercent(currentPage, pageNoManager);
                } else {
                    bookMarkListItem.page = currentPage - pageNoManager.getFirstPageNo() + 1;
                }
            } else {
                bookMarkListItem.page = -1;
            }
            // The timestamp is in epoch milliseconds, and truncateBookmarkTime runs last on the fully
            // filled item.
            bookMarkListItem.date = new Date().getTime();
            ViewerUtil.truncateBookmarkTime(bookMarkListItem);
        }
        return bookMarkListItem;
    }

    @Override
    public final boolean canClose() {
        // The dialog may close only once the activity holds a book.
        return this.activity.hasBook();
    }
}
