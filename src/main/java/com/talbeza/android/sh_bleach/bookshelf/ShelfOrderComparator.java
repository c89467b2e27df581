package com.talbeza.android.sh_bleach.bookshelf;

import java.util.Comparator;

/**
 * A comparator which can be used to sort Cid (content ID)s by the series count of book.<br/>
 * The input must be a Cid.
 */
class ShelfOrderComparator implements Comparator {
    final BookshelfDB db;


    /**
     * Creates a new ShelfOrderComparator.
     *
     * @param db The BookshelfDB which this ShelfOrderComparator belongs to.
     */
    ShelfOrderComparator(BookshelfDB db) {
        this.db = db;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compare(Object lhs, Object rhs) {
        // Sorts higher priority first. Example: priorities 5 (lhs) and 2 (rhs) give 2 - 5 = -3, so
        // lhs comes first.
        return BookshelfDB.getPriority((String) rhs) - BookshelfDB.getPriority((String) lhs);
    }
}
