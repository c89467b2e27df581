/*
 * Observer for the user-dependent contents-list sync. It ignores SYNC_START. Any other state lifts
 * list-update suppression, unregisters this observer so it handles one end of sync, and starts the
 * follow-up work on a new minimum-priority thread.
 */
package com.talbeza.android.sh_bleach.common;

import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData$State;

import java.util.Observable;
import java.util.Observer;

class MGPurchaseContentsManager$UpdateContentsListExecutor$3$1 implements Observer {
    final MGPurchaseContentsManager$UpdateContentsListExecutor$3 listener;

    MGPurchaseContentsManager$UpdateContentsListExecutor$3$1(MGPurchaseContentsManager$UpdateContentsListExecutor$3 listener) {
        this.listener = listener;
    }

    public void update(Observable observable, Object obj) {
        SyncNotifyData syncData = (SyncNotifyData) obj;
        if (syncData.state != SyncNotifyData$State.SYNC_START) {
            MGPurchaseContentsManager.setListUpdateSuppressed(this.listener.executor.purchaseManager, false);
            this.listener.executor.syncManager.removeObserverForType(this, SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND);
            // The follow-up takes the database write lock and refreshes the list, so it runs off
            // the thread that delivered the notification.
            Thread syncNotifyThread = new Thread(new MGPurchaseContentsManager$UpdateContentsListExecutor$3$1$1(this, syncData));
            syncNotifyThread.setPriority(1);
            syncNotifyThread.start();
        }
    }
}
