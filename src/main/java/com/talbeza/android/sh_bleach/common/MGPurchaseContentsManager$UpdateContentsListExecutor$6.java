/*
 * Delivers a response to the executor's reply with a second argument of true. When no response was
 * given, it substitutes a new one with error code "L04". Unless forceCancel is set, it then queues
 * another update request without retry.
 */
package com.talbeza.android.sh_bleach.common;

class MGPurchaseContentsManager$UpdateContentsListExecutor$6 implements Runnable {
    final MGPurchaseContentsManager$UpdateContentsListExecutor executor;
    final boolean forceCancel;
    final MGConnectionManager$MGResponse response;

    MGPurchaseContentsManager$UpdateContentsListExecutor$6(MGPurchaseContentsManager$UpdateContentsListExecutor executor, MGConnectionManager$MGResponse response, boolean forceCancel) {
        this.executor = executor;
        this.response = response;
        this.forceCancel = forceCancel;
    }

    public void run() {
        MGConnectionManager$MGResponse response = this.response;
        if (response == null) {
            response = new MGConnectionManager$MGResponse();
            response.errorCode = "L04";
        }
        // The executor's reply must be non-null when this runs, since it is called without a
        // check.
        this.executor.reply.onReply(response, true);
        if (!this.forceCancel) {
            this.executor.updateHandler.requestUpdate(false);
        }
    }
}
