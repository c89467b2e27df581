package com.talbeza.android.sh_bleach.common;

/**
 * Delivers a page result on the executor handler.
 */
class MGPurchaseContentsManager$UpdateContentsListExecutor$3$4 implements Runnable {
    final MGPurchaseContentsManager$UpdateContentsListExecutor$3 this$1;
    final boolean val$forceFlag;
    final boolean val$hasUpdateFlag;
    final boolean val$isCancelRequested;
    final int val$pageIndex;
    final MGConnectionManager$MGResponse val$response;

    MGPurchaseContentsManager$UpdateContentsListExecutor$3$4(MGPurchaseContentsManager$UpdateContentsListExecutor$3 listener, boolean isCancelRequested, boolean hasUpdateFlag, boolean forceFlag, int pageIndex, MGConnectionManager$MGResponse response) {
        this.this$1 = listener;
        this.val$isCancelRequested = isCancelRequested;
        this.val$hasUpdateFlag = hasUpdateFlag;
        this.val$forceFlag = forceFlag;
        this.val$pageIndex = pageIndex;
        this.val$response = response;
    }

    public void run() {
        // val$isCancelRequested carries isFinalFlag. A cancelled executor therefore reports -7 for
        // a non-final result but still delivers a final one.
        if (this.this$1.executor.isCancelled() && !this.val$isCancelRequested) {
            this.this$1.executor.finishExecution();
            MGPurchaseContentsManager$UpdateContentsListExecutor.finishWithResult(this.this$1.executor, -7, this.this$1.executor.reply, null);
            return;
        }
        this.this$1.executor.purchaseManager.notifyContentsListReceived(false, this.val$hasUpdateFlag, this.val$forceFlag, this.val$pageIndex);
        if (this.this$1.executor.reply != null) {
            this.this$1.executor.reply.onReply(this.val$response, this.val$forceFlag);
        }
        // finishExecution runs on both paths, and after the reply on this one.
        this.this$1.executor.finishExecution();
    }
}
