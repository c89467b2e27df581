package com.talbeza.android.sh_bleach.bookshelf;

class ShelfActivity$25 implements MenuData$OnActionListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$25(ShelfActivity shelfActivity) {
        this.shelfActivity = shelfActivity;
    }

    /**
     * Delays the content sync request by 2000 ms through handler and returns to mode 0 at once.
     */
    @Override
    public final boolean perform() {
        this.shelfActivity.handler.postDelayed(new ShelfActivity$25$1(this), 2000);
        this.shelfActivity.setShelfMode(0);
        return true;
    }
}
