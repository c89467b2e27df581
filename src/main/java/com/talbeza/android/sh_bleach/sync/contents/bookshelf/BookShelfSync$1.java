/*
 * Wraps a SyncTargetContents$SyncListener so that when a bookshelf sync reports its final result,
 * the owning BookShelfSync's retryCount is set back to 0 before the result and response are passed
 * on unchanged.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener$Result;

public class BookShelfSync$1 
implements SyncTargetContents$SyncListener {

    final BookShelfSync sync;
    final SyncTargetContents$SyncListener listener;

    public BookShelfSync$1(BookShelfSync sync, SyncTargetContents$SyncListener listener) {
        this.sync = sync;
        this.listener = listener;
    }

    @Override
    public final void onSyncResult(SyncTargetContents$SyncListener$Result result, MGConnectionManager$MGResponse response) {
        // The reset comes before forwarding, so a sync the listener starts from inside its
        // callback begins counting retries from 0.
        sync.retryCount = 0;
        listener.onSyncResult(result, response);
    }
}
