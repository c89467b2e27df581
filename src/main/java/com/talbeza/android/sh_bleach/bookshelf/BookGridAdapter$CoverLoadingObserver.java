/*
 * Waits for the cover of one online item and then asks the adapter again for that grid cell's
 * cover. createCoverRequest builds it with the cell's row view, line, column and flags. update
 * detaches it from the item and from the adapter's observer map. It then posts to the adapter's
 * handler, which issues a new request only if the same shelf is shown, the row view still holds
 * that line and the line is visible.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

import java.util.Observable;
import java.util.Observer;

class BookGridAdapter$CoverLoadingObserver implements Observer {
    final BookGridAdapter adapter;
    final Bookshelf shelf;
    final MGOnlineContentsListItem item;
    final BookGridLineView view;
    final int line;
    final BookItemObserver itemObserver;
    final int column;
    final int flags;

    public BookGridAdapter$CoverLoadingObserver(BookGridAdapter adapter, MGOnlineContentsListItem item, BookGridLineView view,
        int line, BookItemObserver itemObserver, int column, int flags) {
        this.adapter = adapter;
        // Shelf shown when this observer was made, checked later against adapter.bookshelf, which
        // can be reassigned, so a cover arriving after a shelf switch is not requested again.
        shelf = adapter.bookshelf;
        this.item = item;
        this.view = view;
        this.line = line;
        this.itemObserver = itemObserver;
        this.column = column;
        this.flags = flags;
    }

    @Override
    public void update(Observable observable, Object data) {
        String id = (String)data;
        if (id.equals(item.getContentsId())) {
            item.removeCoverObserver(this);
            adapter.removeObserver(item.contentsId);
            adapter.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (shelf.uuid.toString().equals(adapter.bookshelf.uuid.toString())) {
                        if (view.getLine() == line) {
                            if (adapter.statusListener.isLineVisible(line)) {
                                adapter.requestCover(
                                    adapter.createCoverRequest(view, itemObserver, line, column, item, flags));
                            }
                        }
                    }
                }
            });
        }
    }
}
