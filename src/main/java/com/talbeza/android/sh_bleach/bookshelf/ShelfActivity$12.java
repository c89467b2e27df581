/*
 * Menu action that sorts the current shelf's books and writes the resulting id order back into its
 * book list. It then sets the sort type to NONE, saves the shelf, empties the visible search field
 * and switches to shelf mode 3.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.view.View;

class ShelfActivity$12 implements MenuData$OnActionListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$12(ShelfActivity shelfActivity) {
        this.shelfActivity = shelfActivity;
    }

    @Override
    public final boolean perform() {
        this.shelfActivity.currentShelf.sortBooks();
        // updateBookList receives the ids in the order sortBooks left them, so this call has to
        // come after the sort.
        this.shelfActivity.currentShelf.updateBookList(this.shelfActivity.currentShelf.bookInfos.bookIds);
        this.shelfActivity.currentShelf.sortType = Bookshelf$SortType.NONE;
        this.shelfActivity.shelfDb.addShelf(this.shelfActivity.currentShelf);
        // Clears the search field of whichever view is visible, so only the
        // active field is reset.
        if (this.shelfActivity.gridView.getVisibility() == View.VISIBLE) {
            this.shelfActivity.gridSearchField.setText("");
        } else {
            this.shelfActivity.listSearchField.setText("");
        }
        this.shelfActivity.setShelfMode(3);
        return true;
    }
}
