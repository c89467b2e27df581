/*
 * Corrects the selected shelf after the shelf at index i is removed. Removing the selected shelf
 * falls back to shelf 0, and removing an earlier one shifts the selection down, e.g. current 3 and
 * removed 1 gives 2. Removing a later shelf changes nothing.
 */
package com.talbeza.android.sh_bleach.bookshelf;

class ShelfActivity$14 implements BookshelfListAdapter$OnRemoveListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$14(ShelfActivity shelfActivity) {
        this.shelfActivity = shelfActivity;
    }

    @Override
    public final void onRemove(int i) {
        int currentShelfId = ShelfUtils.getCurrentShelfId();
        if (i == currentShelfId) {
            this.shelfActivity.selectShelf(0);
            this.shelfActivity.generateShelf(0);
        } else if (i < currentShelfId) {
            this.shelfActivity.selectShelf(currentShelfId - 1);
            this.shelfActivity.generateShelf(currentShelfId - 1);
        }
    }
}
