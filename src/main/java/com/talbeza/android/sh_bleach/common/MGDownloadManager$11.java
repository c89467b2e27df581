/*
 * Runs under the contents-list lock on behalf of resumePendingCheckOrders and issues the contract
 * check again for queued requests. Only requests that are keyed by content ID and parked for retry
 * are picked up. A request whose check is accepted loses its retry mark. A refused one stays
 * parked, or leaves the queue if its content is no longer in the online list. resumingPending is
 * true for the whole pass, and the result is 1 if any check was refused.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.Iterator;
import java.util.List;

class MGDownloadManager$11 implements MGContentsManager$ContentsListOperationRunner {
    final MGDownloadManager manager;

    MGDownloadManager$11(MGDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public final int runOnList(List<MGOnlineContentsListItem> list) {
        boolean needsCheckOrder = false;
        synchronized(manager.reqInfoLock) {
            manager.resumingPending = true;
            Iterator<MGDownloadManager$DlReqInfo> it = manager.reqInfoList.iterator();
            while (it.hasNext()) {
                MGDownloadManager$DlReqInfo r = it.next();
                // License requests and requests not waiting for retry are skipped.
                if (r.contentsId == null || r.license != null || !r.waitingForRetry) { continue; }
                // Each resumed check gets a fresh 30-second budget with retry enabled and force
                // off, not the budget the request had before.
                if (!manager.checkOrder(r.contentsId, true, 30 * 1000, false, r)) {
                    if (MGContentsManager.getOnlineItem(r.contentsId) == null) {
                        it.remove();
                    }
                    // A removed request also counts as refused, so resumePendingCheckOrders
                    // reports false in that case too.
                    needsCheckOrder = true;
                    continue;
                }
                r.waitingForRetry = false;
            }
            manager.resumingPending = false;
            return needsCheckOrder ? 1 : 0;
        }
    }
}
