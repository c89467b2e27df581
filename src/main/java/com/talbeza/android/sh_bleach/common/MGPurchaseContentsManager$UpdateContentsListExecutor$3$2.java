package com.talbeza.android.sh_bleach.common;

import java.util.List;

class MGPurchaseContentsManager$UpdateContentsListExecutor$3$2 implements MGContentsManager$ContentsListOperationRunner {
    final MGPurchaseContentsManager$UpdateContentsListExecutor$3 this$1;

    MGPurchaseContentsManager$UpdateContentsListExecutor$3$2(MGPurchaseContentsManager$UpdateContentsListExecutor$3 listener) {
        this.this$1 = listener;
    }

    public final int runOnList(List<MGOnlineContentsListItem> list) {
        // Holds updateLock so the refresh cannot overlap other list work done under that lock. The
        // list argument is ignored and the result is always 0.
        synchronized (this.this$1.executor.updateLock) {
            this.this$1.executor.purchaseManager.refreshContentsList(false, false);
        }
        return 0;
    }
}
