/*
 * Reports content-sync tasks as cancelled exactly when the owning SyncTargetContents reports a
 * stop request, by delegating checkCancelled to isSyncRequested.
 */
package com.talbeza.android.sh_bleach.sync.contents;

import com.talbeza.android.sh_bleach.common.MGTaskManager$Cancellable;

/** 同期を停止してよいタイミングか調べるためのチェッカー。 */
class SyncTargetContents$1 implements MGTaskManager$Cancellable {
    final SyncTargetContents syncTargetContents;

    SyncTargetContents$1(SyncTargetContents syncTargetContents) {
        this.syncTargetContents = syncTargetContents;
    }

    @Override
    public final boolean checkCancelled() {
        return this.syncTargetContents.isSyncRequested();
    }
}
