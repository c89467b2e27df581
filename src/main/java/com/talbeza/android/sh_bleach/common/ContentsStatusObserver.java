/*
 * Waits for a purchase-side status change on one item. Once that item is back to a not-downloaded
 * state, purchased or not, it removes itself from purchaseContentsManager, resets the item's
 * status and posts the download task again with the stored request and code.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.Observable;
import java.util.Observer;

/*package*/ class ContentsStatusObserver implements Observer
{
    ContentsStatusObserver(MGDownloadManager downloadManager, MGOnlineContentsListItem item,
                           String contentId, final MGDownloadManager$DlReqInfo reqInfo, int code)
    {
        this.downloadManager = downloadManager;
        this.item = item;
        this.contentId = contentId;
        this.reqInfo = reqInfo;
        this.code = code;
    }

    // Observer の実装
    @Override
    public void update(Observable observable, Object data)
    {
        // The cast expects every notification to carry an ObserverNotificationInfo; any other data
        // type throws ClassCastException.
        ObserverNotificationInfo observerNotificationInfo = (ObserverNotificationInfo) data;
        // コンテンツステータスが変更されたことを通知するオブザーバの場合
        if (observerNotificationInfo.observerType ==
                ObserverNotificationInfo$ObserverType.CONTENTS_STATUS_CHANGED_OBSERVER) {
            // Notifications for other contents are ignored; the match is against the item's own
            // ID, not the contentId field.
            if (observerNotificationInfo.contentsStatusInfo.contentId.equals(item.contentsId)) {
                if (observerNotificationInfo.contentsStatusInfo.status == ContentsListStatus.ContentsStatus.
                        NOPURCHASED_NODOWNLOADED
                        || observerNotificationInfo.contentsStatusInfo.status == ContentsListStatus.ContentsStatus.
                        PURCHASED_AND_NODOWNLOADED) {
                    // Deregistering before posting keeps a later matching notification from
                    // posting the same download task again.
                    downloadManager.purchaseContentsManager.deleteObserver(this);
                    MGDownloadManager.resetContentsStatus(item);
                    downloadManager.postDownloadTask(contentId, reqInfo, code, true);
                }
            }
        }
    }

    private final MGDownloadManager downloadManager;
    private final MGOnlineContentsListItem item;
    private final String contentId;
    private final MGDownloadManager$DlReqInfo reqInfo;
    private final int code;
}
