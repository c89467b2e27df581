/*
 * Handler that receives the finished index task and fills the index dialog with its entries. It
 * acts only while the dialog is still showing. A cancelled task makes the dialog refresh its list.
 * A completed one turns each Index into a BookMarkListItem, appends it to the shared items list,
 * and then notifies the adapter. When the page view is not busy, the book-creation progress dialog
 * is dismissed too.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.nfbookreader.ProgressDialogManager$Situation;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.sh_bleach.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_bleach.viewer.common.IndexDialog;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;

class ReaderActivity$IndexSelectListener$1 extends Handler {
    final ReaderActivity$IndexSelectListener    listCreater;
    final IndexDialog           dialog;
    final List                 items;

    ReaderActivity$IndexSelectListener$1(ReaderActivity$IndexSelectListener listCreater, IndexDialog indexDialog, List list) {
        super();
        this.listCreater = listCreater;
        this.dialog = indexDialog;
        this.items = list;
    }

    /**
     * Each entry keeps the index position as its page and the index title as its description, and
     * entries are added in the order the result gives them.
     */
    private void addBookMarks(Collection<Index> result) {
        for (Index index : result) {
            BookMarkListItem item = new BookMarkListItem();
            item.page = index.position;
            // An EPUB keeps the page reference text, which the page jump later resolves. Aozora
            // entries use only progress.
            if (this.listCreater.bookInfo.isEpub() && index.reference != null) {
                item.pageRef = index.reference.toString();
            }
            item.description = index.title;
            this.items.add(item);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.dialog.isShowing()) {
            TaskBroker broker = (TaskBroker) msg.obj;
            // The message comes from sendOnComplete in IndexSelectListener, so the broker should
            // already be done when it arrives.
            assert broker.isDone();
            if (broker.isCancelled()) {
                this.dialog.refreshIndexList();
            } else {
                List list;
                try {
                    // getUninterruptibly waits without reacting to interrupts. A failed task
                    // surfaces as an ExecutionException, which is rethrown as an AssertionError
                    // and ends the handler with an error.
                    list = (List) broker.getUninterruptibly();
                } catch (ExecutionException e) {
                    throw new AssertionError(e);
                }
                addBookMarks(list);
                this.dialog.adapter.notifyDataSetChanged();
                if (this.listCreater.activity.progressDialogManager != null) {
                    // While the page view is busy, the progress dialog stays up.
                    if (!this.listCreater.activity.pageView.isBusy()) {
                        this.listCreater.activity.progressDialogManager.dismiss(ProgressDialogManager$Situation.BOOK_CREATION);
                    }
                }
            }
        }
    }
}
