/*
 * Menu action that sets the current shelf's sort type to SERIES, saves the shelf through
 * shelfDb.addShelf and always reports the action as handled.
 */
package com.talbeza.android.sh_bleach.bookshelf;

class ShelfActivity$10 implements MenuData$OnActionListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$10(ShelfActivity shelfActivity) {
        this.shelfActivity = shelfActivity;
    }

    @Override
    public final boolean perform() {
        this.shelfActivity.currentShelf.sortType = Bookshelf$SortType.SERIES;
        this.shelfActivity.shelfDb.addShelf(this.shelfActivity.currentShelf);
        return true;
    }
}
