package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

/**
 * Passes the push result through unchanged. The parsed code is discarded, but response must be
 * non-null because errorCode is read first.
 */
class BookShelfSync$11 
implements BookShelfSync$ConnectPushResultListener {

    final BookShelfSync sync;
    final BookShelfSync$ConnectPushResultListener listener;

    BookShelfSync$11(BookShelfSync sync, BookShelfSync$ConnectPushResultListener listener) {
        this.sync = sync;
        this.listener = listener;
    }

    @Override
    public final void onPushResult(boolean isSuccess, MGConnectionManager$MGResponse response) {
        MGConnectionManager.parseErrorCode(response.errorCode);
        listener.onPushResult(isSuccess, response);
    }
}
