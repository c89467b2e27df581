/*
 * Marks whether a sync notification reports the start or the end of a sync.
 */
package com.talbeza.android.sh_bleach.sync;

/**
 * Syncの開始、終了を表すState
 */
public enum SyncNotifyData$State {
    SYNC_START,
    SYNC_END
}
