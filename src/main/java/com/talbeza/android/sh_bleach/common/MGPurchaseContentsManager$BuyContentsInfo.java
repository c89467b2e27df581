package com.talbeza.android.sh_bleach.common;

/**
 * 購入中のコンテンツの情報. The first buy request of a contents id keeps its listener and flags
 * until the purchase ends.
 */
class MGPurchaseContentsManager$BuyContentsInfo {
    final MGTaskManager$ConnectionNotifyListener connectionListener;
    /** Download with progress (wantLicense of the request). */
    final boolean downloadParam;
    /** Retry the download after an error (wantLatest of the request). */
    final boolean retainOnError;
    /** No check order is needed for this purchase. */
    final boolean skipCheckOrder;
    final MGPurchaseContentsManager$OnCheckOrderNotifyListener checkOrderListener;

    MGPurchaseContentsManager$BuyContentsInfo(MGTaskManager$ConnectionNotifyListener connectionListener,
            boolean wantLicense, boolean wantLatest, boolean skipCheckOrder,
            MGPurchaseContentsManager$OnCheckOrderNotifyListener checkOrderListener) {
        this.connectionListener = connectionListener;
        this.downloadParam = wantLicense;
        this.retainOnError = wantLatest;
        this.skipCheckOrder = skipCheckOrder;
        this.checkOrderListener = checkOrderListener;
    }
}
