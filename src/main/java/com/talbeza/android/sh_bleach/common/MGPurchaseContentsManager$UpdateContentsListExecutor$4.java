/*
 * Runnable that forwards its refresh flag, force flag and page index to
 * notifyContentsListReceived.
 */
package com.talbeza.android.sh_bleach.common;

class MGPurchaseContentsManager$UpdateContentsListExecutor$4 implements Runnable {
    final MGPurchaseContentsManager$UpdateContentsListExecutor executor;
    final boolean forceFlag;
    final int pageIndex;
    final boolean refreshFlag;
    final boolean unusedFlag;

    MGPurchaseContentsManager$UpdateContentsListExecutor$4(MGPurchaseContentsManager$UpdateContentsListExecutor executor, boolean refreshFlag, boolean forceFlag, int pageIndex) {
        this.executor = executor;
        this.refreshFlag = refreshFlag;
        // Set to false here, so notifyContentsListReceived always receives false as its second
        // argument from this runnable.
        this.unusedFlag = false;
        this.forceFlag = forceFlag;
        this.pageIndex = pageIndex;
    }

    public void run() {
        this.executor.purchaseManager.notifyContentsListReceived(this.refreshFlag, this.unusedFlag, this.forceFlag, this.pageIndex);
    }
}
