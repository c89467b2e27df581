/*
 * Ends the function-test chain: once the test apply finishes, it reports completion to the
 * listener held by the outermost BookShelfSync$10.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

class BookShelfSync$10$1$1$1$1
implements BookShelfSync$DoTestApplyBookshelfDBResultListener {

    final BookShelfSync$10$1$1$1 parent;

    BookShelfSync$10$1$1$1$1(BookShelfSync$10$1$1$1 parent) {
        this.parent = parent;
    }

    @Override
    public final void onTestApplied() {
        parent.parent.parent.parent.listener.onTestFinished();
    }

}
