package com.talbeza.android.sh_bleach.bookshelf;

class ShelfActivity$29$1 implements Runnable {
    final ShelfActivity$29 observer;

    ShelfActivity$29$1(ShelfActivity$29 observer) {
        this.observer = observer;
    }

    /**
     * While syncing, it only marks the covers as loading. Otherwise it drops any queued message 1
     * and posts a new one after 250 ms, so a burst of changes gives one refresh.
     */
    @Override
    public void run() {
        if (this.observer.shelfActivity.isSyncing()) {
            this.observer.shelfActivity.coverLoading = true;
            return;
        }
        if (this.observer.shelfActivity.handler2.hasMessages(1)) {
            this.observer.shelfActivity.handler2.removeMessages(1);
        }
        this.observer.shelfActivity.handler2.sendMessageDelayed(this.observer.shelfActivity.handler2.obtainMessage(1), 250);
    }
}
