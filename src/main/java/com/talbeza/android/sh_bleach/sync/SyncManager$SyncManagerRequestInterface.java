package com.talbeza.android.sh_bleach.sync;

import android.content.Context;

/**
 * Lets a running target ask the manager about stop, cancel and suspension.
 */
public interface SyncManager$SyncManagerRequestInterface {

    boolean isStopRequested(SyncConfig$SyncType syncType);
    boolean isCancelled(SyncConfig$SyncType syncType);
    Context getContext();

    boolean isSuspended();
}
