/*
 * Decides whether a user-dependent contents sync may start, and starts it. startSync holds the
 * global write lock and updateLock while it checks availability. When no list update is running,
 * it also begins the sync and posts UI work to the main handler. The user contents list is then
 * fetched outside the locks, and the callback is told whether UI was taken. applyUserDependedItems
 * runs the item-reset operation over the contents list.
 */
package com.talbeza.android.sh_bleach.common;

import com.talbeza.android.sh_bleach.common.connect.UserContentsListConnect;

import java.util.Map;

class MGPurchaseContentsManager$16 implements MGPurchaseContentsManager$ContentsManagerToolsForSync {
    final MGPurchaseContentsManager manager;

    @Override
    public final boolean isSyncAvailable() {
        boolean ok = true;

        // While the connection manager is enabled a sync is never available, and no lock is taken.
        if (MGConnectionManager.isEnabled()) {
            ok = false;
        } else {
            MGContentsManager.globalReadLock.lock();
    
            try {
                synchronized (manager.updateLock) {
                    // 更新中でなければ、または更新が抑止されていれば同期可能
                    ok = !manager.isContentsListUpdateBusy() || manager.listUpdateSuppressed;
                }
            } finally {
                MGContentsManager.globalReadLock.unlock();
            }
        }

        return ok;
    }

    @Override
    public final boolean startSync(MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener onResultListener) {
        MGContentsManager.globalWriteLock.lock();

        boolean uiFlag = false;

        try {
            synchronized (manager.updateLock) {
                if (!this.isSyncAvailable()) {
                    onResultListener.onSyncResult(MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result.RESULT_NG, null);
                    
                    // The finally block still releases the write lock on this early return.
                    return false;
                }

                // 更新中でない場合のみ UI を制御する
                if (!manager.isContentsListUpdateBusy()) {
                    uiFlag = true;

                    MGPurchaseContentsManager.beginUserDependedSync();

                    // UI 制御はメインスレッドで
                    manager.mainHandler.post(new MGPurchaseContentsManager$16$1(this));
                }
            }
        } finally {
            MGContentsManager.globalWriteLock.unlock();
        }

        // uiFlag tells the fetch callback whether this call began the user-depended sync and
        // posted UI work.
        new UserContentsListConnect(manager.accountManager, manager.userKey).fetch(new MGPurchaseContentsManager$16$2(this, uiFlag, onResultListener));

        return true;
    }

    static int applyUserDependedItems(MGPurchaseContentsManager$16 owner, Map items, boolean sync, Map itemMap) {
        return MGPurchaseContentsManager.runOnContentsList(new MGPurchaseContentsManager$16$6(owner, items, sync, itemMap));
    }

    MGPurchaseContentsManager$16(MGPurchaseContentsManager manager) {
        this.manager = manager;
    }
}
