/*
 * Listens to the shelf list view and keeps the activity's selected shelf index in step with
 * selections, reorders, edits and bulk additions. Selecting a shelf generates and loads it, then
 * shows shelfView. Adding books merges the current shelf's selected ids into each target shelf,
 * then selects the single target or else the first shelf.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import java.util.ArrayList;

class ShelfActivity$13 implements BookshelfListView$ShelfChangeListListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$13(ShelfActivity shelfActivity) {
        this.shelfActivity = shelfActivity;
    }

    @Override
    public final void onShelfSelected(int i) {
        this.shelfActivity.selectShelf(i);
        this.shelfActivity.generateShelf(ShelfUtils.getCurrentShelfId());
        this.shelfActivity.loadShelf(false);
        this.shelfActivity.setContentView(this.shelfActivity.shelfView);
    }

    @Override
    public final void onShelfMoved(int i, int i2) {
        // Shifts the selection so it still points at the same shelf. With current 2, a move from 5
        // to 1 selects 3, a move from 0 to 4 selects 1, and moving shelf 2 itself selects its new
        // index.
        int currentShelfId = ShelfUtils.getCurrentShelfId();
        if (currentShelfId == i) {
            this.shelfActivity.selectShelf(i2);
        } else if (i > currentShelfId && currentShelfId >= i2) {
            this.shelfActivity.selectShelf(currentShelfId + 1);
        } else if (i < currentShelfId && currentShelfId <= i2) {
            this.shelfActivity.selectShelf(currentShelfId - 1);
        }
    }

    @Override
    public final void onShelfEdited(Bookshelf bookshelf) {
        this.shelfActivity.showShelf(bookshelf);
    }

    @Override
    public final boolean onShelvesLoaded(ArrayList<Bookshelf> arrayList) {
        // Add the selected books of the current shelf to each target shelf
        for (Bookshelf target : arrayList) {
            // A null target stops the loop and returns false, and any targets handled before it
            // stay updated.
            if (target == null) {
                return false;
            }
            ArrayList<String> bookIds = target.getBookIds();
            for (String id : this.shelfActivity.currentShelf.bookInfos.selectedIds) {
                // Ids already on the target are skipped, so no book is listed twice.
                if (!bookIds.contains(id)) {
                    bookIds.add(id);
                }
            }
            target.updateBookList(bookIds);
        }
        if (arrayList.size() == 1) {
            ArrayList<Bookshelf> shelves = this.shelfActivity.shelfDb.getShelves();
            if (shelves == null) {
                return false;
            }
            String bookshelf = arrayList.get(0).uuid.toString();
            for (int i = 0; i < shelves.size(); i++) {
                if (shelves.get(i).uuid.toString().equals(bookshelf)) {
                    this.shelfActivity.selectShelf(i);
                    break;
                }
            }
        } else {
            this.shelfActivity.selectShelf(0);
        }
        this.shelfActivity.setShelfMode(0);
        this.shelfActivity.generateShelf(ShelfUtils.getCurrentShelfId());
        this.shelfActivity.setContentView(this.shelfActivity.shelfView);
        return true;
    }
}
