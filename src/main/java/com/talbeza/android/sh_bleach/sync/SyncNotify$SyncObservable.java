/*
 * Wraps java.util.Observable so each sync type has its own notifier. notifySyncState packs the
 * type fixed at construction with the given state, result and response into one SyncNotifyData and
 * pushes it to every registered observer.
 */
package com.talbeza.android.sh_bleach.sync;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

import java.util.Observable;

/**
 * SyncType毎にSync結果を通知するクラス
 */
class SyncNotify$SyncObservable extends Observable {

    private final SyncConfig$SyncType type;

    public SyncNotify$SyncObservable(final SyncConfig$SyncType type) {
        this.type = type;
    }

    /**
     * Sync結果の通知
     * Notifyを呼び出す
     */
    public final void notifySyncState(final SyncNotifyData$State state, final SyncNotifyData$Result result, final MGConnectionManager$MGResponse response) {
        SyncNotifyData data = new SyncNotifyData(type, response, result, state);
        // Observable.notifyObservers does nothing unless the changed flag is set, and it clears
        // the flag after delivering.
        setChanged();
        super.notifyObservers(data);
    }
}
