/*
 * Checks on a background thread whether the shelf stored under a given id differs from the
 * activity's pending shelf. Afterwards the UI thread either reloads that shelf or refreshes only
 * its title and subtitle. A missing state on either side counts as changed, as does a different
 * uuid, shelf type or sort type, or a different sorted book-id list or flag list.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.os.AsyncTask;

import java.util.ArrayList;

class ShelfActivity$GenerateShelfWhenShelfChangedTask extends AsyncTask<Void, Void, Boolean> {
    final ShelfActivity activity;
    private final int currentShelfId;
    private volatile Bookshelf currentShelfState;
    private volatile Bookshelf savedShelfState;

    ShelfActivity$GenerateShelfWhenShelfChangedTask(ShelfActivity shelfActivity, int shelfId) {
        this.activity = shelfActivity;
        this.currentShelfId = shelfId;
    }

    @Override
    protected void onPreExecute() {
        this.activity.showProgress(ShelfActivity$ProgressType.GENERATE_LIST);
        // With no pending shelf, savedShelfState stays null and doInBackground reports a change,
        // which forces a full reload.
        if (this.activity.pendingShelf != null) {
            this.savedShelfState = new Bookshelf(this.activity.pendingShelf);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        BookshelfDB db = this.activity.shelfDb;
        this.currentShelfState = BookshelfDB.getShelf(this.currentShelfId);
        if (this.currentShelfState == null || this.savedShelfState == null) {
            return true;
        }
        if (!this.currentShelfState.uuid.toString().equals(this.savedShelfState.uuid.toString()) || this.currentShelfState.shelfType != this.savedShelfState.shelfType || this.currentShelfState.sortType != this.savedShelfState.sortType) {
            return true;
        }
        // Both states are sorted before their id lists are taken so the lists can be compared
        // position by position; the sort types already matched above.
        this.savedShelfState.sortBooks();
        ArrayList<String> savedBookIds = this.savedShelfState.getBookIds();
        ArrayList savedShelfFlags = ShelfUtils.getShelfFlagsList(savedBookIds, this.savedShelfState);
        // Null is returned only after cancellation, when AsyncTask skips onPostExecute, so its
        // unboxing never sees null.
        if (isCancelled()) {
            return null;
        }
        // Only the current state is reloaded from storage; the saved state keeps the books it was
        // copied with.
        this.currentShelfState.reloadBooks(true);
        BookshelfDB db2 = this.activity.shelfDb;
        BookshelfDB.reloadCache();
        this.currentShelfState.sortBooks();
        ArrayList<String> currentBookIds = this.currentShelfState.getBookIds();
        ArrayList currentShelfFlags = ShelfUtils.getShelfFlagsList(savedBookIds, this.currentShelfState);
        if (isCancelled()) {
            return null;
        }
        // Example: saved ids [a, b, c] and current [a, c, b] have equal size, but index 1 differs,
        // so the loop returns true.
        if (savedBookIds.size() != currentBookIds.size()) {
            return true;
        }
        for (int i = 0; i < currentBookIds.size(); i++) {
            if (!savedBookIds.get(i).equals(currentBookIds.get(i))) {
                return true;
            }
            if (savedShelfFlags.get(i) != currentShelfFlags.get(i)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        this.activity.hideProgress(ShelfActivity$ProgressType.GENERATE_LIST);
        if (changed.booleanValue()) {
            this.activity.selectShelf(this.currentShelfId);
            this.activity.loadShelf(true);
        } else if (!this.currentShelfState.title.equals(this.savedShelfState.title)) {
            this.activity.currentShelf.title = this.currentShelfState.title;
            this.activity.updateTitle();
            this.activity.currentShelf.subtitle = this.currentShelfState.subtitle;
        } else {
            this.activity.currentShelf.subtitle = this.currentShelfState.subtitle;
        }
    }
}
