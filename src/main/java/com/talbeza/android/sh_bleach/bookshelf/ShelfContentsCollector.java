package com.talbeza.android.sh_bleach.bookshelf;

import com.talbeza.android.sh_bleach.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for {@link MGPurchaseContentsManager#runOnContentsList(ContentsListOperationRunner)} to implement delayed list access.
 * This class collects contents on an input shelf.
 */
class ShelfContentsCollector implements MGContentsManager$ContentsListOperationRunner {
    /**
     * A shelf which contains books which are collected by this {@link #ShelfContentsCollector}.
     */
    final Bookshelf shelf;
    /**
     * Content IDs of books which are collected by this {@link #ShelfContentsCollector}.
     */
    final ArrayList result;
    /**
     * The BookshelfDB which this ShelfContentsCollector belongs to.
     */
    final BookshelfDB db;

    /**
     * Creates a new ShelfContentsCollector.
     *
     * @param shelf The shelf from which contents are collected.
     * @param result The list which receives the available contents of the shelf.
     * @param db The BookshelfDB which this ShelfContentsCollector belongs to.
     */
    ShelfContentsCollector(BookshelfDB db, Bookshelf shelf, ArrayList result) {
        this.db = db;
        this.shelf = shelf;
        this.result = result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int runOnList(List<MGOnlineContentsListItem> ignored) {
        // The list argument is ignored. The write lock is exclusive, so no shelf change can happen
        // between loading the contents and filtering them. Results are appended; the list is not
        // cleared first.
        List<String> contentList;

        BookshelfDB.writeLock.lock();
        try {
            // Filtering deduplicates and loses database order. The filter runs only when the
            // contents list and network state allow it.
            contentList = BookshelfDB.databaseManager.loadBookshelfContents(this.shelf.uuid.toString());
            result.addAll(this.db.filterAvailableCids(shelf, contentList));
        } finally {
            BookshelfDB.writeLock.unlock();
        }

        return 0;
    }

}
