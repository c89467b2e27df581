/*
 * Posted to the executor's handler by notifyResult to deliver one result. A cancelled executor
 * with a non-final result finishes and reports -7 instead. Otherwise listeners are notified with
 * the update and force flags and the page index, the response goes to the reply if one is set, and
 * execution finishes.
 */
package com.talbeza.android.sh_bleach.common;

class MGPurchaseContentsManager$UpdateContentsListExecutor$3$4 implements Runnable {
    final MGPurchaseContentsManager$UpdateContentsListExecutor$3 listener;
    final boolean forceFlag;
    final boolean hasUpdateFlag;
    final boolean isCancelRequested;
    final int pageIndex;
    final MGConnectionManager$MGResponse response;

    MGPurchaseContentsManager$UpdateContentsListExecutor$3$4(MGPurchaseContentsManager$UpdateContentsListExecutor$3 listener, boolean isCancelRequested, boolean hasUpdateFlag, boolean forceFlag, int pageIndex, MGConnectionManager$MGResponse response) {
        this.listener = listener;
        this.isCancelRequested = isCancelRequested;
        this.hasUpdateFlag = hasUpdateFlag;
        // notifyResult passes the same isFinalFlag for this and for isCancelRequested, so
        // onReply's second argument is true only for the final result.
        this.forceFlag = forceFlag;
        this.pageIndex = pageIndex;
        this.response = response;
    }

    public void run() {
        // isCancelRequested carries isFinalFlag. A cancelled executor therefore reports -7 for
        // a non-final result but still delivers a final one.
        if (this.listener.executor.isCancelled() && !this.isCancelRequested) {
            this.listener.executor.finishExecution();
            MGPurchaseContentsManager$UpdateContentsListExecutor.finishWithResult(this.listener.executor, -7, this.listener.executor.reply, null);
            return;
        }
        this.listener.executor.purchaseManager.notifyContentsListReceived(false, this.hasUpdateFlag, this.forceFlag, this.pageIndex);
        // Without a reply, only the listener notification and finishExecution happen.
        if (this.listener.executor.reply != null) {
            this.listener.executor.reply.onReply(this.response, this.forceFlag);
        }
        this.listener.executor.finishExecution();
    }
}
