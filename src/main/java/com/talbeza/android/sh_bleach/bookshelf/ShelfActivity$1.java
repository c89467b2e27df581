/*
 * Handles messages sent to the activity's handler: message 1 may call onShow, message 2 refreshes
 * the title, and any other code is ignored.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.os.Handler;
import android.os.Message;

class ShelfActivity$1 extends Handler {
    final ShelfActivity shelfActivity;

    ShelfActivity$1(ShelfActivity shelfActivity) {
        this.shelfActivity = shelfActivity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                // onShow runs when a refresh is pending, or when shelfView is shown and at least
                // one of the three shelf conditions holds; otherwise the message is dropped.
                if ((this.shelfActivity.shelfView.isShown() && (ShelfActivity.isMainShelfSelected() || this.shelfActivity.canGoBack() || this.shelfActivity.isEachSeriesShelf())) || this.shelfActivity.hasPendingRefresh()) {
                    this.shelfActivity.onShow();
                    return;
                }
                return;
            case 2:
                this.shelfActivity.updateTitle();
                return;
            default:
                return;
        }
    }
}
