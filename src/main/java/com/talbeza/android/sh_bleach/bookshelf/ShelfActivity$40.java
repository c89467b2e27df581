/*
 * Cleans up after covers are deleted: each deleted id is dropped from both the grid and list cover
 * caches, the visible view is refreshed only if one of those ids is on the current shelf, and
 * access$2500 is called in every case.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.view.View;

import com.talbeza.android.sh_bleach.util.CoverUtils$DeleteCoverListener;

import java.util.ArrayList;
import java.util.Iterator;

class ShelfActivity$40 implements CoverUtils$DeleteCoverListener {
    final ShelfActivity shelfActivity;


    ShelfActivity$40(ShelfActivity activity) {
        this.shelfActivity = activity;
    }

    @Override
    public final void onCoversDeleted(ArrayList<String> deletedIds) {
        Bookshelf bookshelf = this.shelfActivity.currentShelf;
        ArrayList<String> shelfIds = bookshelf.database.getContentIds(bookshelf);
        boolean onShelf = false;
        Iterator<String> iterator = deletedIds.iterator();

        // The outer loop body runs once and returns; an empty id list changes no cache and
        // triggers no refresh.
        while(true) {
            while(iterator.hasNext()) {
                String id = iterator.next();
                this.shelfActivity.gridAdapter.coverCache.remove(id);
                this.shelfActivity.listAdapter.coverCache.remove(id);
                // For example, deleting ids a and b when the shelf holds b sets onShelf; deleting
                // only ids from other shelves leaves the views untouched.
                if(shelfIds.contains(id)) {
                    onShelf = true;
                }
            }

            if(onShelf) {
                if(this.shelfActivity.gridView.getVisibility() == View.VISIBLE) {
                    this.shelfActivity.gridAdapter.notifyDataSetChanged();
                } else if(this.shelfActivity.listView.getVisibility() == View.VISIBLE) {
                    this.shelfActivity.listAdapter.notifyDataSetChanged();
                }
            }

            ShelfActivity.access$2500(this.shelfActivity);
            return;
        }
    }
}
