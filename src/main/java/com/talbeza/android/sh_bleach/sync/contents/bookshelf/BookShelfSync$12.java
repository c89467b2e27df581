/*
 * Pull listener used by testConnectPull that forwards the success flag and the response to the
 * wrapped listener without inspecting either, so the caller sees exactly what
 * connectPullBookshelfData reported.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

class BookShelfSync$12 
implements BookShelfSync$ConnectPullResultListener {

    final BookShelfSync sync;
    final BookShelfSync$ConnectPullResultListener listener;

    BookShelfSync$12(BookShelfSync sync, BookShelfSync$ConnectPullResultListener listener) {
        this.sync = sync;
        this.listener = listener;
    }

    @Override
    public final void onPullResult(boolean isSuccess, MGConnectionManager$MGResponse response) {
        listener.onPullResult(isSuccess, response);
    }
}
