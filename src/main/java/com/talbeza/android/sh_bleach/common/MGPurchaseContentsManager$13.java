/*
 * Waits for the deletion of one contents item to finish. Each notification must carry an
 * ObserverNotificationInfo. It acts only on status changes for its own contents ID, and only once
 * the item no longer matches status flags 31.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.Observable;
import java.util.Observer;

// 削除完了状態を受け取るObserver
class MGPurchaseContentsManager$13 implements Observer {
    final MGPurchaseContentsManager owner;
    final String contentsId;
    final MGOnlineContentsListItem item;
    final MGPurchaseContentsManager$DeleteDownloadContentsListener listener;

    MGPurchaseContentsManager$13(MGPurchaseContentsManager owner, String contentsId,
                                 MGOnlineContentsListItem item, MGPurchaseContentsManager$DeleteDownloadContentsListener listener) {
      this.owner = owner;
      this.contentsId = contentsId;
      this.item = item;
      this.listener = listener;
    }

    @Override
    public void update(Observable observable, Object data) {
      ObserverNotificationInfo info = (ObserverNotificationInfo)data;
      if(info.observerType.equals(ObserverNotificationInfo$ObserverType.CONTENTS_STATUS_CHANGED_OBSERVER)
              && info.contentsStatusInfo.contentId.equals(this.contentsId) && !this.item.matchesStatusFlags(31)) {
        // The observer unregisters itself before posting, so later notifications for the same ID
        // do not call the listener again.
        this.owner.deleteObserver(this);
        this.owner.mainHandler.post(new MGPurchaseContentsManager$13$1(this));
      }

    }
}
