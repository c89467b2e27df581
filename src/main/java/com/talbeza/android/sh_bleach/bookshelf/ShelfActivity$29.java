package com.talbeza.android.sh_bleach.bookshelf;

import android.database.DataSetObserver;

class ShelfActivity$29 extends DataSetObserver {
    final ShelfActivity shelfActivity;

    ShelfActivity$29(ShelfActivity shelfActivity) {
        this.shelfActivity = shelfActivity;
    }

    /**
     * Changes are ignored unless resumed is set. Work is posted to handler rather than run
     * inside the callback.
     */
    @Override
    public void onChanged() {
        if (this.shelfActivity.resumed) {
            this.shelfActivity.handler.post(new ShelfActivity$29$1(this));
        }
    }

    /**
     * Treated the same as a change.
     */
    @Override
    public void onInvalidated() {
        onChanged();
    }
}
