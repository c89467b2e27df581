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
        // The page is fixed at construction, so later changes elsewhere don't affect this move.
        this.activity.pageView.moveToPage(this.page);
    }
}
