/*
 * Applies the shelf editor's result to the list's shelf array and to the database. It then hides
 * the keyboard, returns to the shelf list and sets the list's edit mode to 4.
 */
package com.talbeza.android.sh_bleach.bookshelf;

class ShelfActivity$15 implements BookshelfEditView$OnEditListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$15(ShelfActivity shelfActivity) {
        this.shelfActivity = shelfActivity;
    }

    @Override
    public final boolean onEdit(Bookshelf bookshelf, boolean z) {
        this.shelfActivity.loadShelf(true);
        BookshelfArray shelfArray = this.shelfActivity.shelfListView.shelfArray;
        // When z is false, the shelf with the matching UUID is replaced and saved; if no UUID
        // matches, nothing is changed or saved. When z is true, the shelf is appended, the array
        // is re-sorted and the shelf is saved.
        if (!z) {
            // Replace the shelf with the same UUID
            String uuid = bookshelf.uuid.toString();
            int size = shelfArray.shelves.size();
            for (int i = 0; i < size; i++) {
                if (shelfArray.shelves.get(i).uuid.toString().equals(uuid)) {
                    shelfArray.shelves.set(i, bookshelf);
                    BookshelfDB.getInstance().addShelf(bookshelf);
                    break;
                }
            }
        } else {
            shelfArray.shelves.add(bookshelf);
            shelfArray.shelves = ShelfUtils.sortShelves(shelfArray.shelves);
            BookshelfDB.getInstance().addShelf(bookshelf);
        }
        this.shelfActivity.hideKeyboard(this.shelfActivity.editView);
        this.shelfActivity.showShelfList();
        this.shelfActivity.shelfListView.setEditMode(4);
        return true;
    }
}
