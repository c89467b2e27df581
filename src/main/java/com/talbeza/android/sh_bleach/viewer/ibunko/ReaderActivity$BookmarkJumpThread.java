/*
 * Moves the reader to a bookmark or index entry off the UI thread. It reads the current BookInfo
 * from Config, turns the entry into a target page, and hands that page to the activity through
 * setPendingState. EPUB books resolve the stored reference through the page view, and other books
 * use the stored page number.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.util.Log;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.nfbookreader.aozora.BookAozora;
import com.talbeza.android.nfbookreader.aozora.RendererAozora;
import com.talbeza.android.sh_bleach.viewer.common.BookMarkListItem;

/**
 * 別スレッドで
 * しおり/目次からページ移動する
 */
class ReaderActivity$BookmarkJumpThread extends Thread {
    final ReaderActivity    activity;
    final BookMarkListItem   bookMarkItem;

    ReaderActivity$BookmarkJumpThread(ReaderActivity readerActivity, BookMarkListItem bookMarkItem) {
        super();
        this.activity = readerActivity;
        this.bookMarkItem = bookMarkItem;
    }

    @Override
    public void run() {
        String extraInfo = this.bookMarkItem.pageRef;
        int progress;
        BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", (Object) null);
        if (bookInfo == null) {
            Log.e("PUBLIS", "ReaderActivity:pageJump() bookInfo is null");
            // With no BookInfo, the thread ends before setPendingState, so no page is handed to
            // the activity.
            return;
        } else if (bookInfo.isEpub()) {
            // An EPUB jumps by the stored page reference; the numeric progress is not used.
            progress = this.activity.pageView.getPageOfReference(extraInfo);
        } else {
            RendererAozora eRenderer = ((BookAozora) this.activity.pageView.contentOperator.book).renderer;
            progress = this.bookMarkItem.page;
            // Reflowable entries with progress 0 or below fall back to page 1.
            if (progress <= 0 || !(eRenderer instanceof RendererAozora)) {
                // eRenderer is declared as RendererAozora, so the instanceof test fails only when
                // it is null, and a null renderer also gives page 1.
                progress = 1;
            }
        }
        // ここでUIスレッドに現在のページをmPendingStateに設定する
        this.activity.setPendingState(progress);
    }
}
