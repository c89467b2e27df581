/*
 * The four values are fixed when the runnable is built, and run passes them to finishWithResult
 * unchanged. The reply used is therefore the one captured at construction, not whatever
 * executor.reply holds when run executes.
 */
package com.talbeza.android.sh_bleach.common;

/**
 * Captures the code, reply and response for a later finishWithResult call, which runs wherever this
 * Runnable is posted.
 */
class MGPurchaseContentsManager$UpdateContentsListExecutor$5 implements Runnable {
    final MGPurchaseContentsManager$UpdateContentsListExecutor executor;
    final MGPurchaseContentsManager$GetConnectionReply reply;
    final MGConnectionManager$MGResponse response;
    final int userErrorCode;

    MGPurchaseContentsManager$UpdateContentsListExecutor$5(MGPurchaseContentsManager$UpdateContentsListExecutor executor, int userErrorCode, MGPurchaseContentsManager$GetConnectionReply reply, MGConnectionManager$MGResponse response) {
        this.executor = executor;
        this.userErrorCode = userErrorCode;
        this.reply = reply;
        this.response = response;
    }

    public void run() {
        MGPurchaseContentsManager$UpdateContentsListExecutor.finishWithResult(this.executor, this.userErrorCode, this.reply, this.response);
    }
}
