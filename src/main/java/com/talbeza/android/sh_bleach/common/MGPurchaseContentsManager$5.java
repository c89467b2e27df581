package com.talbeza.android.sh_bleach.common;

/**
 * A loaded cover is shown by telling the item's cover observers.
 */
class MGPurchaseContentsManager$5 implements MGPurchaseContentsManager$coverLoadedListener {
    final MGPurchaseContentsManager manager;

    MGPurchaseContentsManager$5(MGPurchaseContentsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCoverLoaded(MGOnlineContentsListItem item) {
        item.setCoverLoading(false);
    }
}
