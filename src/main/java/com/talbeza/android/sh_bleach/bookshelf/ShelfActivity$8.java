/*
 * Sort action that sets the current shelf to LAST_OPEN_DATE ordering and saves the shelf through
 * shelfDb; it returns true in every case.
 */
package com.talbeza.android.sh_bleach.bookshelf;

class ShelfActivity$8 implements MenuData$OnActionListener {
    final ShelfActivity shelfActivity;


    ShelfActivity$8(ShelfActivity activity) {
        this.shelfActivity = activity;
    }

    @Override
    public final boolean onAction() {
        this.shelfActivity.currentShelf.sortType = Bookshelf$SortType.LAST_OPEN_DATE;
        this.shelfActivity.shelfDb.updateBookshelf(this.shelfActivity.currentShelf);
        return true;
    }
}
