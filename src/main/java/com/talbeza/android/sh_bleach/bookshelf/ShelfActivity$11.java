/*
 * Menu action that sets the current shelf's sort type to GENRE, saves the shelf through
 * shelfDb.addShelf and always reports the action as handled.
 */
package com.talbeza.android.sh_bleach.bookshelf;

class ShelfActivity$11 implements MenuData$OnActionListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$11(ShelfActivity shelfActivity) {
        this.shelfActivity = shelfActivity;
    }

    @Override
    public final boolean perform() {
        this.shelfActivity.currentShelf.sortType = Bookshelf$SortType.GENRE;
        this.shelfActivity.shelfDb.addShelf(this.shelfActivity.currentShelf);
        return true;
    }
}
