/*
 * Menu action that adds books to the current shelf, identified by its UUID string, through
 * ShelfUtils with progress shown, then returns to shelf mode 0.
 */
package com.talbeza.android.sh_bleach.bookshelf;

class ShelfActivity$22 implements MenuData$OnActionListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$22(ShelfActivity shelfActivity) {
        this.shelfActivity = shelfActivity;
    }

    @Override
    public final boolean perform() {
        ShelfUtils.addToBookshelfWithProgress(this.shelfActivity, this.shelfActivity.currentShelf.uuid.toString());
        this.shelfActivity.setShelfMode(0);
        return true;
    }
}
