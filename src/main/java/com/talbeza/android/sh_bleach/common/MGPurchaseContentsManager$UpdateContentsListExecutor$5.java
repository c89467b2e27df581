package com.talbeza.android.sh_bleach.common;

/**
 * Captures the code, reply and response for a later finishWithResult call, which runs wherever this
 * Runnable is posted.
 */
class MGPurchaseContentsManager$UpdateContentsListExecutor$5 implements Runnable {
    final MGPurchaseContentsManager$UpdateContentsListExecutor executor;
    final MGPurchaseContentsManager$GetConnectionReply val$reply;
    final MGConnectionManager$MGResponse val$response;
    final int val$userErrorCode;

    MGPurchaseContentsManager$UpdateContentsListExecutor$5(MGPurchaseContentsManager$UpdateContentsListExecutor executor, int userErrorCode, MGPurchaseContentsManager$GetConnectionReply reply, MGConnectionManager$MGResponse response) {
        this.executor = executor;
        this.val$userErrorCode = userErrorCode;
        this.val$reply = reply;
        this.val$response = response;
    }

    public void run() {
        MGPurchaseContentsManager$UpdateContentsListExecutor.finishWithResult(this.executor, this.val$userErrorCode, this.val$reply, this.val$response);
    }
}
