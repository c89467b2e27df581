/*
 * Status filter whose check accepts an item only when it is not purchased-and-downloaded, not
 * downloading and not locked.
 */
package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

/**
 * StoreCommon用のステータスチェッカークラス.
 */
class StoreCommonStatusChecker implements MGOnlineContentsListItem.ContentsStatusCheckable {
    final StoreCommon common;

    StoreCommonStatusChecker(StoreCommon common) {
        this.common = common;
    }

    @Override
    public final boolean check(MGOnlineContentsListItem item) {
        return !item.isPurchasedAndDownloaded() && !item.isContentsDownloading() && !item.isLocked();
    }
}
