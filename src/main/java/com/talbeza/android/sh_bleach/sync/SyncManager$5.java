/*
 * Task scheduled by requestStartSyncDelayed on the scheduler thread. When it fires it hands
 * SyncManager$5$1 to runOnContentsList, so the actual request runs as a contents-list operation.
 */
package com.talbeza.android.sh_bleach.sync;

import com.talbeza.android.sh_bleach.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;

class SyncManager$5 implements Runnable {

    final SyncConfig$SyncType syncType;
    final SyncManager manager;
    SyncManager$5(SyncManager manager, SyncConfig$SyncType syncType) {
        this.manager = manager;
        this.syncType = syncType;
    }

    @Override
    public void run() {
        MGPurchaseContentsManager contentsManager = manager.purchaseContentsManager;
        MGContentsManager$ContentsListOperationRunner ops;
        ops = new SyncManager$5$1(this);
        contentsManager.runOnContentsList(ops);
    }
}
