package com.talbeza.android.sh_bleach.common;

class MGPurchaseContentsManager$UpdateContentsListExecutor$3$1$1$1 implements Runnable {
    final MGPurchaseContentsManager$UpdateContentsListExecutor$3$1$1 this$2;

    MGPurchaseContentsManager$UpdateContentsListExecutor$3$1$1$1(MGPurchaseContentsManager$UpdateContentsListExecutor$3$1$1 syncTask) {
        this.this$2 = syncTask;
    }

    /**
     * Writes "200" into the shared response before reporting result 3, so every other holder of
     * that response sees the new value.
     */
    public void run() {
        this.this$2.this$1.this$0.val$response.errorCode = "200";
        MGPurchaseContentsManager$UpdateContentsListExecutor.handlePageError(this.this$2.this$1.this$0.executor, 3, this.this$2.this$1.this$0.val$response, false);
    }
}
