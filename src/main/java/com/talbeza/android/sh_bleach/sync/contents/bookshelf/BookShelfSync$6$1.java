/*
 * Runs after a re-authentication requested by connectPullBookshelfData and either repeats the pull
 * or reports a failure.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import android.util.Log;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;

class BookShelfSync$6$1
implements Runnable {

    final BookShelfSync$6 parent;
    final boolean isSuccess;
    final String rc;

    BookShelfSync$6$1(BookShelfSync$6 parent, boolean isSuccess, String rc) {
        this.parent = parent;
        this.isSuccess = isSuccess;
        this.rc = rc;
    }

    @Override
    public void run() {
        parent.sync.retryCount++;
        // A failure is reported only when authentication failed and retryCount, after the
        // increment, is 3 or more. In every other case the pull is repeated. For example, counts 1
        // and 2 repeat the pull whatever the auth result, while count 3 repeats it only after a
        // successful authentication.
        if (!isSuccess && parent.sync.retryCount >= 3) {
            // rc must be non-null because equals is called on it. The status code is -17 for "010"
            // and -5 otherwise.
            int ecode = rc.equals("010") ? -17 : -5;
            MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
            response.errorCode = rc;
            response.statusCode = ecode;
            parent.sync.retryCount = 0;
            Log.e("PUBLIS", "BookShelfSync#connectPullBookshelfData() auth error");
            parent.listener.onPullResult(false, response);
        } else {
            // The repeated pull uses the same listener. Its result, or an L08 failure from
            // notifyPullError if it throws a checked exception, reaches the original caller.
            try {
                parent.sync.connectPullBookshelfData(parent.listener);
            }
            catch (JSONException jSONException) {
                BookShelfSync.notifyPullError(parent.listener);
                jSONException.printStackTrace();
            }
            catch (IOException iOException) {
                BookShelfSync.notifyPullError(parent.listener);
                iOException.printStackTrace();
            }
            catch (ParseException parseException) {
                BookShelfSync.notifyPullError(parent.listener);
                parseException.printStackTrace();
            }
        }
    }
}
