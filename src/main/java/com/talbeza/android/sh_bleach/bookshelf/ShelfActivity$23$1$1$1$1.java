/*
 * Runs on the UI thread after the combined sync finishes and shows a long toast with the result,
 * unless the activity is finishing.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.widget.Toast;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener$Result;

class ShelfActivity$23$1$1$1$1 implements Runnable {
    /**
     * Reaches the activity through the chain of enclosing objects: sync listener, finish task,
     * test listener, then menu action.
     */
    final ShelfActivity$23$1$1$1 syncListener;
    final SyncTargetContents$SyncListener$Result ret;
    final MGConnectionManager$MGResponse res;

    ShelfActivity$23$1$1$1$1(ShelfActivity$23$1$1$1 syncListener, SyncTargetContents$SyncListener$Result result, MGConnectionManager$MGResponse mGResponse) {
        this.syncListener = syncListener;
        this.ret = result;
        this.res = mGResponse;
    }

    @Override
    public void run() {
        if (!this.syncListener.finishTask.testListener.menuAction.shelfActivity.isFinishing()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("総合テストが完了しました");
            stringBuilder.append(" ret=");
            stringBuilder.append(this.ret);
            // res is read only for RESULT_NG_WITH_NETWORK, where its errorCode and statusCode are
            // appended. For example, errorCode E1 and status 503 add " code=E1 httpResCode=503"
            // after " ret=" and the result.
            if (this.ret == SyncTargetContents$SyncListener$Result.RESULT_NG_WITH_NETWORK) {
                stringBuilder.append(" code=");
                stringBuilder.append(this.res.errorCode);
                stringBuilder.append(" httpResCode=");
                stringBuilder.append(this.res.statusCode);
            }
            Toast.makeText(this.syncListener.finishTask.testListener.menuAction.shelfActivity, stringBuilder.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
