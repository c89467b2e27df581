/*
 * Debounces shelf refreshes. While syncing it only sets coverLoading; otherwise it replaces any
 * queued message 1 with one due in 250 ms, so changes at 0, 100 and 200 ms produce a single
 * message at 450 ms.
 */
package com.talbeza.android.sh_bleach.bookshelf;

class ShelfActivity$29$1 implements Runnable {
    final ShelfActivity$29 observer;

    ShelfActivity$29$1(ShelfActivity$29 observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        if (this.observer.shelfActivity.isSyncing()) {
            this.observer.shelfActivity.coverLoading = true;
            return;
        }
        if (this.observer.shelfActivity.handler.hasMessages(1)) {
            this.observer.shelfActivity.handler.removeMessages(1);
        }
        this.observer.shelfActivity.handler.sendMessageDelayed(this.observer.shelfActivity.handler.obtainMessage(1), 250);
    }
}
