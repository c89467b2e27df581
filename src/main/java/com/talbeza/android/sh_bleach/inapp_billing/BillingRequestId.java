/*
 * Serializable purchase parameters built from a content item; BillingPurchaseActivity reads one
 * from an Intent extra. For auto-renewable content, the purchase key, price and title come from
 * the cached StoreSubscriptionItem for its renewal period. For other content, only the key is set,
 * from getPid, and price and title stay null.
 */
package com.talbeza.android.sh_bleach.inapp_billing;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.store.StoreSubscriptionItem;
import com.talbeza.android.sh_bleach.store.StoreUtils;

import java.io.Serializable;

/**
 * 決済対象のパラメータID
 */
public class BillingRequestId implements Serializable {
    /**
     * A fixed serialVersionUID keeps instances serialized into Intents readable even after the
     * class is recompiled.
     */
    private static final long serialVersionUID = 7508394991413203859L;

    /**
     * 購入対象のコンテンツID
     */
    public final String productId;
    public final String purchaseKey;
    public final String price;
    public final String title;
    /**
     * 購入するプロダクトID(purchaseKey)
     */
    public final String monthProductId;
    /**
     * 購読の場合の購入プロダクトID(null以外なら"subs"として購入する)。購読でなければnull
     */
    public final String yearProductId;

    /**
     * コンテンツから決済用のパラメータを作る
     *
     * @param contentsItem コンテンツ
     */
    public BillingRequestId(MGOnlineContentsListItem contentsItem) {
        productId = contentsItem.contentsId;
        // MONTH takes the month fields and YEAR the year fields; any other period, or no cached
        // item, leaves purchaseKey, price and title null.
        if (contentsItem.isAutoRenewable()) {
            StoreSubscriptionItem i = StoreUtils.getSubscriptionItem(contentsItem.contentsId);
            if (i != null) {
                switch (i.renewable) {
                    case MONTH:
                        this.purchaseKey = i.monthProductId;
                        this.price = i.monthPrice;
                        this.title = i.title;
                        break;
                    case YEAR:
                        this.purchaseKey = i.yearProductId;
                        this.price = i.yearPrice;
                        this.title = i.title;
                        break;
                    default:
                        this.purchaseKey = null;
                        this.price = null;
                        this.title = null;
                        break;
                }
            } else {
                this.purchaseKey = null;
                this.price = null;
                this.title = null;
            }
        } else {
            this.purchaseKey = contentsItem.getPid();
            this.price = null;
            this.title = null;
        }
        // monthProductId always equals purchaseKey, even for a yearly plan, and yearProductId
        // equals it only for auto-renewable content. For example, a YEAR item with key "abc_1y"
        // sets both fields to "abc_1y".
        this.monthProductId = this.purchaseKey;
        this.yearProductId = contentsItem.isAutoRenewable() ? this.purchaseKey : null;
    }
}
