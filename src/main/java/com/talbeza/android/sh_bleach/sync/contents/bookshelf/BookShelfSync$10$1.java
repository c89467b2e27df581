/*
 * Push-result step of the function test: it ignores the success flag and the response, and starts
 * a new thread for the pull step so that the pull does not run on the thread that delivered the
 * push result.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

class BookShelfSync$10$1
implements BookShelfSync$ConnectPushResultListener {

    final BookShelfSync$10 parent;

    BookShelfSync$10$1(BookShelfSync$10 parent) {
        this.parent = parent;
    }

    @Override
    public final void onPushResult(boolean isSuccess, MGConnectionManager$MGResponse response) {
        new Thread(new BookShelfSync$10$1$1(this)).start();
    }
}
