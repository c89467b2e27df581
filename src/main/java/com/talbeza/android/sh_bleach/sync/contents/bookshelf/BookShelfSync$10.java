/*
 * Entry point of the bookshelf function test: run pushes the given JSON without overwrite mode,
 * and the nested BookShelfSync$10$1 chain then pulls, validates, applies and finally calls
 * onTestFinished on the stored listener.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

public class BookShelfSync$10
implements Runnable {
    final BookShelfSync sync;
    final String shelfJson;
    final BookShelfSync$SyncFunctionTestListener listener;

    public BookShelfSync$10(BookShelfSync sync, String shelfJson, BookShelfSync$SyncFunctionTestListener listener) {
        this.sync = sync;
        this.shelfJson = shelfJson;
        this.listener = listener;
    }

    @Override
    public void run() {
        BookShelfSync.testConnectPush(sync, shelfJson, new BookShelfSync$10$1(this));
    }

}
