/*
 * Pull listener created by pullBookshelfData. A failed pull or a missing body ends the sync with
 * RESULT_NG_WITH_NETWORK. A usable response is parked in a BookShelfSync$3$1 observer until a
 * contents-list sync started here finishes.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener$Result;

class BookShelfSync$3 
implements BookShelfSync$ConnectPullResultListener {

    final BookShelfSync sync;
    final SyncTargetContents$SyncListener listener;

    BookShelfSync$3(BookShelfSync sync, SyncTargetContents$SyncListener listener) {
        this.sync = sync;
        this.listener = listener;
    }

    @Override
    public final void onPullResult(boolean isSuccess, MGConnectionManager$MGResponse response) {
        // connectPullBookshelfData and notifyPullError both build a response when none arrives, so
        // response is non-null here and can be read and passed on.
        if (!isSuccess || response.body == null) {
            listener.onSyncResult(SyncTargetContents$SyncListener$Result.RESULT_NG_WITH_NETWORK, response);
            return;
        }
        // The pulled data is applied only after the contents-list sync requested here ends, not
        // immediately.
        boolean requestSyncResult = sync.syncManager.requestStartSyncWithObserver(SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND, new BookShelfSync$3$1(this, response));
        // A refused start request throws on whichever thread delivered the pull result, instead of
        // reporting through the listener.
        if (!requestSyncResult) {
            throw new IllegalStateException("BookShelfSync#doSync() SyncManager#requestStartSyncAndAddObserver() returned false");
        }
    }
}
