/*
 * Applies a drag-and-drop reorder in the list view to the current shelf, then rebuilds the whole
 * shelf from the current shelf id.
 */
package com.talbeza.android.sh_bleach.bookshelf;

class ShelfActivity$35 implements DDListView$DropListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$35(ShelfActivity activity) {
        this.shelfActivity = activity;
    }

    @Override
    public final void onDrop(int from, int to) {
        this.shelfActivity.currentShelf.moveBook(from, to);
        this.shelfActivity.generateShelf(ShelfUtils.getCurrentShelfId());
    }
}
