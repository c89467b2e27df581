/*
 * Rebuilds the activity's current shelf on a background thread and publishes it on the UI thread.
 * onPreExecute shows the list progress and copies the current shelf into a working Bookshelf.
 * doInBackground reads four Boolean flags (reload, reload option, sort, search) and runs the
 * enabled steps in that order on the copy, checking for cancellation between steps. onPostExecute
 * copies the copy's book infos back, redraws the shelf and tells onLoadFinish whether the search
 * step was reached.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.os.AsyncTask;

import com.talbeza.android.sh_bleach.util.SearchUtils;

import java.util.ArrayList;

abstract class ShelfActivity$GenerateShelfTask extends AsyncTask<Boolean, Void, Void> {
    final ShelfActivity activity;
    private volatile Bookshelf bookshelf;
    /**
     * Last step begun: -1 none, 0 reload, 1 sort, 2 search. It is written on the worker thread and
     * read in updateShelfView, hence volatile.
     */
    volatile int stage = -1;

    private ShelfActivity$GenerateShelfTask(ShelfActivity shelfActivity) {
        this.activity = shelfActivity;
    }

    ShelfActivity$GenerateShelfTask(ShelfActivity shelfActivity, byte marker) {
        this(shelfActivity);
    }

    @Override
    protected void onPreExecute() {
        this.activity.showProgress(ShelfActivity$ProgressType.GENERATE_LIST);
        this.bookshelf = new Bookshelf(this.activity.currentShelf);
    }

    @Override
    protected Void doInBackground(Boolean... params) {
        return applyShelfChanges(params);
    }

    /**
     * A cancelled task never reaches onPostExecute, so its working copy is never copied back to
     * the activity.
     */
    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Void result) {
        updateShelfView(result);
    }

    protected void updateShelfView(Void result) {
        this.activity.hideProgress(ShelfActivity$ProgressType.GENERATE_LIST);
        this.activity.currentShelf.bookInfos = this.bookshelf.bookInfos;
        this.activity.showShelf(this.activity.currentShelf);
        // With flags (true, false, true, false) stage ends at 1 and true is passed. With search
        // set it ends at 2 and false is passed.
        onLoadFinish(this.stage != 2);
    }

    /**
     * Called on the UI thread once the loaded books are shown.
     *
     * @param isSecondaryRequired true when the search step did not run
     */
    abstract void onLoadFinish(boolean isSecondaryRequired);

    private Void applyShelfChanges(Boolean... params) {
        // The lowest priority lets this work yield to the UI thread.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        // Fewer than four flags skips every step and leaves stage at -1.
        if (params.length >= 4) {
            boolean reload = params[0].booleanValue();
            boolean reloadOption = params[1].booleanValue();
            boolean sort = params[2].booleanValue();
            boolean search = params[3].booleanValue();
            if (!isCancelled()) {
                // Locking the class object means only one task of this class runs these steps at a
                // time across instances, so reloads and searches over BookshelfDB's static cache
                // never interleave.
                synchronized (ShelfActivity$GenerateShelfTask.class) {
                    if (reload) {
                        this.stage = 0;
                        this.bookshelf.reloadBooks(reloadOption);
                        BookshelfDB db = this.activity.shelfDb;
                        BookshelfDB.reloadCache();
                    }
                    if (!isCancelled()) {
                        if (sort) {
                            this.stage = 1;
                            this.bookshelf.sortBooks();
                        }
                        if (!isCancelled() && search) {
                            this.stage = 2;
                            Bookshelf shelf = this.bookshelf;
                            String searchString = this.activity.searchString;
                            ShelfBookInfoArray bookInfos = shelf.bookInfos;
                            // Earlier results are dropped first, so an empty or null keyword
                            // leaves searchResults null rather than stale.
                            if (bookInfos.searchResults != null) {
                                bookInfos.searchResults.clear();
                                bookInfos.searchResults = null;
                            }
                            // Collect the books matching the search keyword, stopping when cancelled
                            if (searchString != null && searchString.length() != 0) {
                                bookInfos.searchResults = new ArrayList<>();
                                String keyword = SearchUtils.normalize(searchString);
                                for (String bookId : bookInfos.books) {
                                    // A cancel partway through leaves a partial list, which is
                                    // never shown because onPostExecute is skipped.
                                    if (isCancelled()) {
                                        break;
                                    }
                                    if (SearchUtils.matchesFlags(10, keyword, BookshelfDB.getContentsItem(bookId))) {
                                        bookInfos.searchResults.add(bookId);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
}
