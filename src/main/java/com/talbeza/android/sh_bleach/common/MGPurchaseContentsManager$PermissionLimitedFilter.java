package com.talbeza.android.sh_bleach.common;

/**
 * Accepts an item whose look-inside (permission limited) contents are downloaded, so the full
 * contents replace them.
 */
class MGPurchaseContentsManager$PermissionLimitedFilter implements MGOnlineContentsListItem.ContentsStatusCheckable {
    final MGPurchaseContentsManager manager;

    MGPurchaseContentsManager$PermissionLimitedFilter(MGPurchaseContentsManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean check(MGOnlineContentsListItem item) {
        // 0x100: LOOKINSIDE_DOWNLOADED.
        return item.matchesStatusMask(0x100);
    }
}
