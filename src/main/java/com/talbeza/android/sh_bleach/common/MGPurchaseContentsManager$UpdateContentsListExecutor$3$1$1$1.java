/*
 * Posted when a sync succeeded but nothing changed. It sets the shared response's code to "200"
 * and reports it through handlePageError with code 3 and forceUpdate false.
 */
package com.talbeza.android.sh_bleach.common;

class MGPurchaseContentsManager$UpdateContentsListExecutor$3$1$1$1 implements Runnable {
    final MGPurchaseContentsManager$UpdateContentsListExecutor$3$1$1 syncTask;

    MGPurchaseContentsManager$UpdateContentsListExecutor$3$1$1$1(MGPurchaseContentsManager$UpdateContentsListExecutor$3$1$1 syncTask) {
        this.syncTask = syncTask;
    }

    public void run() {
        this.syncTask.observer.listener.response.errorCode = "200";
        MGPurchaseContentsManager$UpdateContentsListExecutor.handlePageError(this.syncTask.observer.listener.executor, 3, this.syncTask.observer.listener.response, false);
    }
}
