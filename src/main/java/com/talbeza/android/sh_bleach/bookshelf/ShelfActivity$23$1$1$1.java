/*
 * Receives the result of the combined sync started by the finish task and passes it, with the
 * server response, to a Runnable through runOnUiThread. That Runnable runs at once if this is
 * already the UI thread and is posted to the UI thread otherwise.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener$Result;

class ShelfActivity$23$1$1$1 implements SyncTargetContents$SyncListener {
    final ShelfActivity$23$1$1 finishTask;

    ShelfActivity$23$1$1$1(ShelfActivity$23$1$1 finishTask) {
        this.finishTask = finishTask;
    }

    @Override
    public final void onSyncResult(SyncTargetContents$SyncListener$Result result, MGConnectionManager$MGResponse mGResponse) {
        this.finishTask.testListener.menuAction.shelfActivity.runOnUiThread(new ShelfActivity$23$1$1$1$1(this, result, mGResponse));
    }
}
