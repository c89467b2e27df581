/*
 * Runs the pull step of the function test, using the BookShelfSync found two levels up through
 * BookShelfSync$10$1 and BookShelfSync$10.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

class BookShelfSync$10$1$1
implements Runnable {

    final BookShelfSync$10$1 parent;

    BookShelfSync$10$1$1(BookShelfSync$10$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        BookShelfSync.testConnectPull(parent.parent.sync, new BookShelfSync$10$1$1$1(this));
    }
}
