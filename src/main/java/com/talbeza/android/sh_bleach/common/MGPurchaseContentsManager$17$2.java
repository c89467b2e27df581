/*
 * Clears every pending restore request in the contents list after a billing result: each flagged
 * item has its purchasing cancelled, its buyer's listener told of the outcome and its buy info
 * dropped. It always returns 0.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.List;

class MGPurchaseContentsManager$17$2 implements MGContentsManager$ContentsListOperationRunner {
    final int   resultCode;
    final MGPurchaseContentsManager$17 owner;

    @Override
    public final int runOnList(List<MGOnlineContentsListItem> contentsList) {
        for (MGOnlineContentsListItem contentsItem : contentsList) {
            if (contentsItem.isRestoreRequested()) {
                contentsItem.setRestoreRequested(false);
                contentsItem.cancelPurchasing();

                MGPurchaseContentsManager$BuyContentsInfo info = owner.manager.getBuyContentsInfo(contentsItem.contentsId);

                if (info != null) {
                    if (info.connectionListener != null) {
                        // The listener gets -101 by default and -100 when the billing result code
                        // is 107 or 113; for example, code 113 gives -100. Items with no buy info
                        // only have their flag cleared.
                        int resultCode = -101;

                        if (this.resultCode == 107 || this.resultCode == 113) {
                            resultCode = -100;
                        }

                        info.connectionListener.onConnectionNotify(0, resultCode, contentsItem.contentsId, null);
                    }
                    
                    owner.manager.removeBuyContentsInfo(contentsItem.contentsId);
                }
            }
        }

        return 0;
    }

    MGPurchaseContentsManager$17$2(MGPurchaseContentsManager$17 owner, int resultCode) {
        this.owner      = owner;
        this.resultCode = resultCode;
    }
}
