/*
 * Builds the index list for the index dialog asynchronously. For a fixed-layout book it may first
 * show a progress dialog. It then wraps a completion handler in a TaskBroker and passes the broker
 * to the page view's content operator under code 24. When the operator completes the broker, the
 * message set through sendOnComplete reaches the handler, which fills the dialog's list.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.os.Handler;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.nfbookreader.ProgressDialogManager$Situation;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.sh_bleach.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_bleach.viewer.common.IndexDialog;
import com.talbeza.android.sh_bleach.viewer.common.IndexDialog$IndexListCreater;

import java.util.List;

class ReaderActivity$IndexSelectListener implements IndexDialog$IndexListCreater {
    final ReaderActivity    activity;
    final BookInfo           bookInfo;

    ReaderActivity$IndexSelectListener(ReaderActivity readerActivity, BookInfo bookInfo) {
        this.activity = readerActivity;
        this.bookInfo = bookInfo;
    }

    @Override
    public final void createIndexList(IndexDialog dialog, List<BookMarkListItem> items) {
        if (this.activity.progressDialogManager != null) {
            // 固定レイアウトのみ「作成中」を表示する
            if (this.bookInfo.isFixedLayout()) {
                this.activity.progressDialogManager.show();
            }
        }
        Handler handler = new ReaderActivity$IndexSelectListener$1(this, dialog, items);
        TaskBroker broker = new TaskBroker<>(null);
        // The completion message is attached before the broker is handed to the operator, so it is
        // in place by the time the operator finishes.
        broker.sendOnComplete(handler.obtainMessage(0, broker));
        this.activity.pageView.contentOperator.operatorHandler.sendObject(24, broker);
    }
}
