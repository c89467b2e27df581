/*
 * Reports an item as busy when it is downloading, waiting to download, updating or deleting; any
 * one of the four is enough to return true.
 */
package com.talbeza.android.sh_bleach.common;

class MGPurchaseContentsManager$1 implements MGOnlineContentsListItem.ContentsStatusCheckable {
    final MGPurchaseContentsManager owner;

    MGPurchaseContentsManager$1(MGPurchaseContentsManager owner) {
        this.owner = owner;
    }

    @Override
    public final boolean check(MGOnlineContentsListItem itemData) {
        return itemData.isContentsDownloading() || itemData.isDownloadWaiting()
                || itemData.isUpdating() || itemData.isDeleting();
    }
}
