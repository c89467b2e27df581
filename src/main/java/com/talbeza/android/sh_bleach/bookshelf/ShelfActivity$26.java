package com.talbeza.android.sh_bleach.bookshelf;

class ShelfActivity$26 implements MenuData$OnActionListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$26(ShelfActivity shelfActivity) {
        this.shelfActivity = shelfActivity;
    }

    /**
     * Delays the main-shelf sync request by 2000 ms through handler and returns to mode 0 at
     * once.
     */
    @Override
    public final boolean perform() {
        this.shelfActivity.handler.postDelayed(new ShelfActivity$26$1(this), 2000);
        this.shelfActivity.setShelfMode(0);
        return true;
    }
}
