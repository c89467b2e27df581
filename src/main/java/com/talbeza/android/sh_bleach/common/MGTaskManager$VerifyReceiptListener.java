package com.talbeza.android.sh_bleach.common;

import com.talbeza.android.sh_bleach.inapp_billing.BillingPurchaseResult;

import java.util.ArrayList;

/**
 * リストア対象データの検証処理待受インターフェース
 */
public interface MGTaskManager$VerifyReceiptListener {
	/**
	 * @param mgErrorCode エラーコード
	 * @param restoreMessage リストアの結果メッセージ
	 * @param purchasedDatas リストアされた購入情報を格納したArrayList
	 */
	void onVerifyResult(int mgErrorCode, String restoreMessage, ArrayList<BillingPurchaseResult.PurchasedData> purchasedDatas);
}
