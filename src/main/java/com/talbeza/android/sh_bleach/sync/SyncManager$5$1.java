/*
 * Contents-list operation run when a delayed start fires. Under the manager lock it requests the
 * sync, which redoes every check, then drops the fired entry from delayedFutures.
 */
package com.talbeza.android.sh_bleach.sync;

import com.talbeza.android.sh_bleach.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

import java.util.List;

class SyncManager$5$1 implements MGContentsManager$ContentsListOperationRunner {
    final SyncManager$5 outer;
    SyncManager$5$1(SyncManager$5 outer) {
        this.outer = outer;
    }

    @Override
    public final int runOnList(List<MGOnlineContentsListItem> onlineContentsList) {
        synchronized (outer.manager) {
            outer.manager.requestStartSync(outer.syncType);
            outer.manager.delayedFutures.remove(outer.syncType);
            return 0;
        }
    }
}
