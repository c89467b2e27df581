/*
 * Delivers one sync state change on the main thread, posted by SyncManager.postSyncNotify. It
 * notifies the observers of the given type and then those registered under DUMMY, so DUMMY
 * observers see every type's events.
 */
package com.talbeza.android.sh_bleach.sync;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

class SyncManager$4 implements Runnable {

    final SyncNotifyData$State state;
    final SyncNotifyData$Result result;
    final SyncConfig$SyncType syncType;
    final MGConnectionManager$MGResponse response;
    final SyncManager manager;

    SyncManager$4(SyncManager manager,
                  SyncConfig$SyncType syncType,
                  SyncNotifyData$State state,
                  SyncNotifyData$Result result,
                  MGConnectionManager$MGResponse res) {
        this.manager = manager;
        this.syncType = syncType;
        this.state = state;
        this.result = result;
        this.response = res;
    }

    @Override
    public void run() {
        // Holds the manager lock so the synchronized add/remove observer methods cannot change the
        // lists during delivery.
        synchronized (manager) {
            SyncNotify notify = manager.notify;
            SyncConfig$SyncType type = syncType;
            SyncNotifyData$State state = this.state;
            SyncNotifyData$Result result = this.result;
            MGConnectionManager$MGResponse response = this.response;

            notify.observables.get(type).notifySyncState(state, result, response);
            notify.observables.get(SyncConfig$SyncType.DUMMY).notifySyncState(state, result, response);
        }
    }
}
