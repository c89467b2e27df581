/*
 * Applies a drag-and-drop reorder in the grid to the current shelf and only notifies the grid
 * adapter, without rebuilding the shelf.
 */
package com.talbeza.android.sh_bleach.bookshelf;

class ShelfActivity$36 implements BookGridView$DropListener {
    final ShelfActivity shelfActivity;


    ShelfActivity$36(ShelfActivity activity) {
        this.shelfActivity = activity;
    }

    @Override
    public final void onDrop(int from, int to) {
        this.shelfActivity.currentShelf.moveBook(from, to);
        this.shelfActivity.gridAdapter.notifyDataSetChanged();
    }
}
