/*
 * Refreshes the grid adapter when the grid is visible and otherwise the list adapter, whether or
 * not the list is visible; ShelfActivity$37 posts it after resuming scrolling.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.view.View;

class ShelfActivity$37$1 implements Runnable {
    final ShelfActivity$37 parent;


    ShelfActivity$37$1(ShelfActivity$37 outer) {
        this.parent = outer;
    }

    @Override
    public void run() {
        if(this.parent.shelfActivity.gridView.getVisibility() == View.VISIBLE) {
            this.parent.shelfActivity.gridAdapter.notifyDataSetChanged();
        } else {
            this.parent.shelfActivity.listAdapter.notifyDataSetChanged();
        }

    }
}
