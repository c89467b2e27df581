/*
 * Runs after a re-authentication requested by connectPushBookshelfData and either repeats the same
 * push or gives up with a failure response.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import android.util.Log;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

class BookShelfSync$5$1
implements Runnable {

    final BookShelfSync$5 parent;
    final boolean isSuccess;
    final String rc;

    BookShelfSync$5$1(BookShelfSync$5 parent, boolean isSuccess, String rc) {
        this.parent = parent;
        this.isSuccess = isSuccess;
        this.rc = rc;
    }

    @Override
    public void run() {
        parent.sync.retryCount++;
        // retryCount is incremented before the test. Starting from 0, the push is repeated after
        // the first and second successful authentications; on the third attempt 2 becomes 3, 3 < 3
        // is false, and the push fails. A failed authentication fails at once.
        if (isSuccess && parent.sync.retryCount < 3) {
            parent.sync.connectPushBookshelfData(parent.shelfJson, parent.forceWrite, parent.listener);
        } else {
            Log.e("PUBLIS", "BookShelfSync#connectPushBookshelfData() auth error");
            // rc must be non-null because equals is called on it. The status code is -17 for "010"
            // and -5 otherwise, and retryCount is reset before the failure is reported so the next
            // chain starts from 0.
            int ecode = rc.equals("010") ? -17 : -5;
            MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
            response.errorCode = rc;
            response.statusCode = ecode;
            parent.sync.retryCount = 0;
            parent.listener.onPushResult(false, response);
        }
    }
}
