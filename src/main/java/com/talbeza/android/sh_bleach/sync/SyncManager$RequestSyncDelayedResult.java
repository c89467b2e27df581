/*
 * Results of SyncManager.requestStartSyncDelayed: scheduled, pending start not cancellable, or no
 * target.
 */
package com.talbeza.android.sh_bleach.sync;

public enum SyncManager$RequestSyncDelayedResult {
    RESULT_OK,
    RESULT_ALREDY_STARTED,
    RESULT_NG_NOT_SUPPORTED,
}
