/*
 * A result passed from BillingManager to observers: requestCode and resultCode are final, and the
 * purchased list is a public mutable field. handlePurchaseResult chooses its dialog by resultCode.
 * PurchasedData pairs a product ID with its purchase state; its constructor stores the signedData
 * argument as productId.
 */
package com.talbeza.android.sh_bleach.inapp_billing;

import java.util.ArrayList;

/**
 * 課金処理の結果を表す
 */
public class BillingPurchaseResult {
    /**
     * 購入されたプロダクトIDと購入状態
     */
    public static class PurchasedData {
        public final String productId;
        public final int purchaseState;

        public PurchasedData(String signedData, int state) {
            productId = signedData;
            purchaseState = state;
        }
    }

    public final int requestCode;
    public final int resultCode;

    /**
     * The constructor stores the caller's list as given, and it may be null.
     */
    public ArrayList<PurchasedData> purchasedDataList;

    /**
     * 生成<br>
     *
     * @param requestId     リクエストID
     * @param responseCode  レスポンスコード
     * @param purchasedData PurchasedData
     */
    public BillingPurchaseResult(int requestId, int responseCode,
                                 ArrayList<BillingPurchaseResult.PurchasedData> purchasedData) {
        this.requestCode = requestId;
        this.resultCode = responseCode;
        this.purchasedDataList = purchasedData;
    }
}
