package com.talbeza.android.sh_bleach.common;

class MGPurchaseContentsManager$UpdateContentsListExecutor$4 implements Runnable {
    final MGPurchaseContentsManager$UpdateContentsListExecutor executor;
    final boolean val$forceFlag;
    final int val$pageIndex;
    final boolean val$refreshFlag;
    /**
     * Always false, so notifyContentsListReceived always receives false as its second argument.
     */
    final boolean val$unusedFlag;

    MGPurchaseContentsManager$UpdateContentsListExecutor$4(MGPurchaseContentsManager$UpdateContentsListExecutor executor, boolean refreshFlag, boolean forceFlag, int pageIndex) {
        this.executor = executor;
        this.val$refreshFlag = refreshFlag;
        this.val$unusedFlag = false;
        this.val$forceFlag = forceFlag;
        this.val$pageIndex = pageIndex;
    }

    public void run() {
        this.executor.purchaseManager.notifyContentsListReceived(this.val$refreshFlag, this.val$unusedFlag, this.val$forceFlag, this.val$pageIndex);
    }
}
