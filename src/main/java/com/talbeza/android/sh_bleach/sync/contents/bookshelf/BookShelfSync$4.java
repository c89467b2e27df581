/*
 * Push listener created by doSync. A failed push ends the sync with RESULT_NG_WITH_NETWORK and the
 * push response. A successful push, which connectPushBookshelfData reports for error codes 0 and
 * 3, moves on to pullBookshelfData with the same listener, so the pull's outcome becomes the sync
 * result.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener$Result;

class BookShelfSync$4 
implements BookShelfSync$ConnectPushResultListener {

    final BookShelfSync sync;
    final SyncTargetContents$SyncListener listener;

    BookShelfSync$4(BookShelfSync sync, SyncTargetContents$SyncListener listener) {
        this.sync = sync;
        this.listener = listener;
    }

    @Override
    public final void onPushResult(boolean isSuccess, MGConnectionManager$MGResponse response) {
        if (!isSuccess) {
            listener.onSyncResult(SyncTargetContents$SyncListener$Result.RESULT_NG_WITH_NETWORK, response);
        } else {
            sync.pullBookshelfData(listener);
        }
    }
}
