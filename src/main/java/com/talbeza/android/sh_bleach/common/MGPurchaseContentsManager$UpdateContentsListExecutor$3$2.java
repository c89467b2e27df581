/*
 * List operation that calls refreshContentsList(false, false) while holding the executor's
 * updateLock. It ignores the list it is given and always returns 0.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.List;

class MGPurchaseContentsManager$UpdateContentsListExecutor$3$2 implements MGContentsManager$ContentsListOperationRunner {
    final MGPurchaseContentsManager$UpdateContentsListExecutor$3 listener;

    MGPurchaseContentsManager$UpdateContentsListExecutor$3$2(MGPurchaseContentsManager$UpdateContentsListExecutor$3 listener) {
        this.listener = listener;
    }

    public final int runOnList(List<MGOnlineContentsListItem> list) {
        synchronized (this.listener.executor.updateLock) {
            this.listener.executor.purchaseManager.refreshContentsList(false, false);
        }
        return 0;
    }
}
