/*
 * Job that gives the product ID and developer payload it expects and receives the purchased
 * entries when their state changes.
 */
package com.talbeza.android.sh_bleach.inapp_billing;

import java.util.ArrayList;

/**
 * 購入成功完了を受け取るjobインタフェース
 */
public interface IBillingPurchaseStateChangedJob {
    public String getProductId();

    public String getDeveloperPayload();

    public void onPurchasesChanged(String signedData, ArrayList<BillingPurchaseResult.PurchasedData> data);
}
