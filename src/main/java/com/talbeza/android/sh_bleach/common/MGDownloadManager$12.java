/*
 * Status predicate that onResult hands to checkStatus once the license has been saved and
 * validated. The order date is recorded only when it returns true.
 */
package com.talbeza.android.sh_bleach.common;

class MGDownloadManager$12 implements MGOnlineContentsListItem.ContentsStatusCheckable {
    final MGDownloadManager manager;
    final MGDownloadManager$DlReqInfo info;

    MGDownloadManager$12(MGDownloadManager manager, MGDownloadManager$DlReqInfo info) {
        this.manager = manager;
        this.info = info;
    }

    @Override
    public final boolean check(MGOnlineContentsListItem aElement) {
        // True when the item is downloading, or a purchase of it is in progress, or this is an
        // update request for an item already downloaded or updated.
        boolean result =
                aElement.isContentsDownloading() ||
                        manager.purchaseContentsManager.isBuyInProgress(aElement.contentsId) ||
                        ((aElement.isPurchasedAndDownloaded() || aElement.isUpdated()) && info.isUpdate);
        return result;
    }
}
