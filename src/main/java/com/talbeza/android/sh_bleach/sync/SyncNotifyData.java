/*
 * Value passed by SyncNotify$SyncObservable as the argument of Observer.update, pairing the sync
 * type with its start or end state, its result and the server response; all four fields are final
 * and set once in the constructor.
 */
package com.talbeza.android.sh_bleach.sync;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

/**
 * Observerに対して通知するデータを保持するクラス
 */
public class SyncNotifyData {

    public final SyncConfig$SyncType type;
    public final MGConnectionManager$MGResponse response;
    public final SyncNotifyData$Result result;
    public final SyncNotifyData$State state;

    public SyncNotifyData(final SyncConfig$SyncType type, final MGConnectionManager$MGResponse response,
            final SyncNotifyData$Result result, final SyncNotifyData$State state) {
        this.type = type;
        this.response = response;
        this.result = result;
        this.state = state;
    }
}
