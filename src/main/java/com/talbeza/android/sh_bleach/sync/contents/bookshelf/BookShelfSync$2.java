/*
 * Wraps the caller's SyncTargetContents$SyncListener for doSync: each final bookshelf sync result
 * first sets the owning BookShelfSync's retryCount back to 0 and is then passed on with its
 * response unchanged.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener$Result;

class BookShelfSync$2 
implements SyncTargetContents$SyncListener {

    final BookShelfSync sync;
    final SyncTargetContents$SyncListener listener;

    BookShelfSync$2(BookShelfSync sync, SyncTargetContents$SyncListener listener) {
        this.sync = sync;
        this.listener = listener;
    }

    @Override
    public final void onSyncResult(SyncTargetContents$SyncListener$Result result, MGConnectionManager$MGResponse response) {
        // The reset comes before forwarding, so a sync started from inside the listener's callback
        // begins with retryCount at 0.
        sync.retryCount = 0;
        listener.onSyncResult(result, response);
    }
}
