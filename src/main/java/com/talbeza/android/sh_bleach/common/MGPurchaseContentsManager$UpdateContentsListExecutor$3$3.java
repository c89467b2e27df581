/*
 * List operation that, under the executor's updateLock, reloads with refreshContentsList(true,
 * false) and then notifies listeners with every flag false and page 0. The passed list is unused
 * and the result is always 0.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.List;

class MGPurchaseContentsManager$UpdateContentsListExecutor$3$3 implements MGContentsManager$ContentsListOperationRunner {
    final MGPurchaseContentsManager$UpdateContentsListExecutor$3 listener;

    MGPurchaseContentsManager$UpdateContentsListExecutor$3$3(MGPurchaseContentsManager$UpdateContentsListExecutor$3 listener) {
        this.listener = listener;
    }

    public final int runOnList(List<MGOnlineContentsListItem> list) {
        synchronized (this.listener.executor.updateLock) {
            this.listener.executor.purchaseManager.refreshContentsList(true, false);
            this.listener.executor.purchaseManager.notifyContentsListReceived(false, false, false, 0);
        }
        return 0;
    }
}
