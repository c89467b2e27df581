/*
 * Mutable holder for one subscription product request: SubscriptionProductCollector sets the ID,
 * key and period, and syncSubscriptionItems skips it while price is null.
 */
package com.talbeza.android.sh_bleach.inapp_billing;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

public class BillingReqSubsProduct {
    // コンテンツID
    public String productId = null;
    // コンテンツIDから作るサブスクリプションのプロダクトID
    public String subscriptionKey = null;
    public MGOnlineContentsListItem.AutoRenewable renewable = MGOnlineContentsListItem.AutoRenewable.NONE;
    public String price = null;
    public String title = null;

    BillingReqSubsProduct() {
    }
}
