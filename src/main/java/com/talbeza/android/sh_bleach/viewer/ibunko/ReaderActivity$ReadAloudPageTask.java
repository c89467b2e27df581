package com.talbeza.android.sh_bleach.viewer.ibunko;

class ReaderActivity$ReadAloudPageTask implements Runnable {
    final  ReaderActivity activity;
    final int page;

    ReaderActivity$ReadAloudPageTask(ReaderActivity readerActivity, int page) {
        this.activity = readerActivity;
        this.page = page;
    }

    @Override
    public void run() {
        // The page is fixed at construction, so later changes elsewhere don't affect this move. It waits while
        // the reader is paused or its book is opening (each resume opens the book again at the saved page).
        if (this.activity.destroyed) {
            return;
        }
        if (this.activity.isPaused || this.activity.pageView.isLoading()) {
            this.activity.uiHandler.postDelayed(this, 100L);
            return;
        }
        this.activity.pageView.moveToPage(this.page);
    }
}
