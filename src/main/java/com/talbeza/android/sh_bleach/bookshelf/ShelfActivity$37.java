package com.talbeza.android.sh_bleach.bookshelf;

class ShelfActivity$37 implements Runnable {
    final ShelfActivity shelfActivity;


    ShelfActivity$37(ShelfActivity activity) {
        this.shelfActivity = activity;
    }

    /**
     * The adapter refresh is posted to handler, so it runs after scrolling has resumed.
     */
    @Override
    public void run() {
        this.shelfActivity.resumeScrolling();
        this.shelfActivity.handler.post(new ShelfActivity$37$1(this));
    }
}
