package com.talbeza.android.sh_bleach.common;

/**
 * Accepts an item that is in no download, queue or wait state, so it may be marked as waiting for
 * its download.
 */
class MGPurchaseContentsManager$DownloadWaitingFilter implements MGOnlineContentsListItem.ContentsStatusCheckable {
    final MGPurchaseContentsManager manager;

    MGPurchaseContentsManager$DownloadWaitingFilter(MGPurchaseContentsManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean check(MGOnlineContentsListItem item) {
        // 0x1 0x2 0x4 0x8 0x10 0x40: contents or look-inside downloading, queued or waiting.
        return !item.matchesStatusMask(0x5F);
    }
}
