/*
 * Handler bound to the looper it is given, which turns update requests into message 1.
 * requestUpdate encodes the retry choice as arg1 (1 for retry, 0 otherwise), and handleMessage
 * decodes it and calls fetchNextPage. Messages with any other what value are ignored.
 */
package com.talbeza.android.sh_bleach.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MGPurchaseContentsManager$UpdateContentsListExecutor$UpdateContentsListExecutorHandler extends Handler {
    final MGPurchaseContentsManager$UpdateContentsListExecutor executor;

    public MGPurchaseContentsManager$UpdateContentsListExecutor$UpdateContentsListExecutorHandler(MGPurchaseContentsManager$UpdateContentsListExecutor executor, Looper looper) {
        super(looper);
        this.executor = executor;
    }

    public final void requestUpdate(boolean withRetry) {
        int i = 1;
        Message msg = obtainMessage(1);
        if (!withRetry) {
            i = 0;
        }
        msg.arg1 = i;
        // sendMessage only queues the message, so fetchNextPage runs later on this handler's looper
        // and not in the caller.
        sendMessage(msg);
    }

    public void handleMessage(Message msg) {
        boolean z = true;
        switch (msg.what) {
            case 1:
                // Any arg1 other than 1 means no retry.
                if (msg.arg1 != 1) {
                    z = false;
                }
                MGPurchaseContentsManager$UpdateContentsListExecutor.fetchNextPage(this.executor, z);
                return;
            default:
                return;
        }
    }
}
