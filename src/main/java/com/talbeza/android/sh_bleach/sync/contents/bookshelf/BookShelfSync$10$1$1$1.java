/*
 * Pull-result step of the function test: whatever the pull outcome, it validates the JSON that
 * BookShelfSync$10 pushed and then runs a test apply of the locally built shelf data, whose
 * completion ends the chain.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

class BookShelfSync$10$1$1$1
implements BookShelfSync$ConnectPullResultListener {

    final BookShelfSync$10$1$1 parent;

    BookShelfSync$10$1$1$1(BookShelfSync$10$1$1 parent) {
        this.parent = parent;
    }

    @Override
    public final void onPullResult(boolean isSuccess, MGConnectionManager$MGResponse response) {
        BookShelfSync.validateBookshelfJson(parent.parent.parent.shelfJson);
        BookShelfSync.testApplyBookshelfDB(parent.parent.parent.sync, new BookShelfSync$10$1$1$1$1(this));
    }
}
