/*
 * Test listener that holds the menu action and the BookShelfSync under test. When the function
 * test ends, it moves the next step onto the UI thread, where the same sync object is used again.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import com.talbeza.android.sh_bleach.sync.contents.bookshelf.BookShelfSync;
import com.talbeza.android.sh_bleach.sync.contents.bookshelf.BookShelfSync$SyncFunctionTestListener;

class ShelfActivity$23$1 implements BookShelfSync$SyncFunctionTestListener {
    final ShelfActivity$23 menuAction;
    final BookShelfSync sync;

    ShelfActivity$23$1(ShelfActivity$23 menuAction, BookShelfSync bookShelfSync) {
        this.menuAction = menuAction;
        this.sync = bookShelfSync;
    }

    @Override
    public final void onTestFinished() {
        this.menuAction.shelfActivity.runOnUiThread(new ShelfActivity$23$1$1(this));
    }
}
