/*
 * Callback for connectPullBookshelfData, whose success flag is true for error codes 0 and 3.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

interface BookShelfSync$ConnectPullResultListener {
    void onPullResult(boolean isSuccess, MGConnectionManager$MGResponse response);
}
