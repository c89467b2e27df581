/*
 * Sends a purchase token to the server for verification off the UI thread. On the UI thread it
 * turns the JSON reply into a status, a restore message key and a list of restored purchases for
 * the listener.
 */
package com.talbeza.android.sh_bleach.common;

import android.os.AsyncTask;

import com.talbeza.android.sh_bleach.inapp_billing.BillingPurchaseResult;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * レシートを検証し内容のコンテンツを復元する非同期処理
 */
public class MGTaskManager$VerifyReceiptTask extends AsyncTask<String, Integer, MGConnectionManager$MGResponse> {
	private final MGTaskManager$VerifyReceiptListener listener;
	final MGTaskManager manager;
	/**
	 * VerifyReceiptTaskのインスタンスを生成する
	 */
	public MGTaskManager$VerifyReceiptTask(MGTaskManager manager, MGTaskManager$VerifyReceiptListener listener) {
		super();
		this.manager = manager;
		this.listener = listener;
	}
	
	@Override
	protected MGConnectionManager$MGResponse doInBackground(String... params) {
		return requestVerify(params);
	}
	
	@Override
	protected void onPostExecute(MGConnectionManager$MGResponse result) {
		int status;
		ArrayList<BillingPurchaseResult.PurchasedData> purchasedDataList = null;
		// This default covers non-200 replies; any nonzero status is also forced to this message
		// below.
		String message = "restore_data_error";
		
		if(listener == null) {
			return;
		}
		
		if (result != null) {
			status = MGConnectionManager.parseErrorCode(result.errorCode);
			// Any HTTP 200 reply ends with status 0, even when the JSON fails to parse. In that
			// case the message and list keep whatever was set before the failure.
			if (result.statusCode == HttpURLConnection.HTTP_OK) {
				JSONTokener jsonTokener = new JSONTokener(new String(result.body));
				try {
					// JSONObjectでレスポンスを取得
					JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();
					/* successful,rejected,invalidの順に判定し、後の判定ほど優先して出力メッセージを決める
					 * successfulがある => "restore_data_success"
					 * rejectedがある => "restore_data_reject"
					 * invalidがある => "restore_data_error"
					 */
					JSONArray successful = jsonObject.getJSONArray("successful");
					if(successful.length() > 0) {
                        purchasedDataList = new ArrayList<BillingPurchaseResult.PurchasedData>();
                        for(int i = 0; i < successful.length(); i++) {
                            JSONObject successItemJson = successful.getJSONObject(i);
                            // Items missing content_id or purchaseState are skipped, but the
                            // success message is still set for them.
                            if(!successItemJson.isNull("content_id") && !successItemJson.isNull("purchaseState")) {
                                BillingPurchaseResult.PurchasedData purchasedData = new BillingPurchaseResult.PurchasedData(successItemJson.getString("content_id"), successItemJson.getInt("purchaseState"));
                                purchasedDataList.add(purchasedData);
                            }
                            message = "restore_data_success";
                        }
					}
					// Later checks overwrite earlier ones, so invalid outranks rejected and
					// rejected outranks successful. Example: two successful items, one rejected
					// and none invalid give "restore_data_reject" with a two-item list.
					if(jsonObject.getJSONArray("rejected").length() > 0) {
						message = "restore_data_reject";
					}
					if(jsonObject.getJSONArray("invalid").length() > 0){
						message = "restore_data_error";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				status = 0;
			}
		} else {
			status = -4;
		}
		// エラーがあった場合メッセージを共通のものに変える
		if(status != 0) {
			message = "restore_data_error";
		}
		listener.onVerifyResult(status, message, purchasedDataList);
	}
	
	/**
	 * レシートを検証し商品・サブスク情報を取得する
	 * packageName, productId, purchaseToken
	 */
	private MGConnectionManager$MGResponse requestVerify(String... params) {
		// Expects exactly packageName, productId and purchaseToken. Any other count, or an
		// exception in the request, gives null, which onPostExecute reports as -4.
		if(params.length != 3) {
			return null;
		}
		MGConnectionManager$MGResponse response = null;
		try {
			String packageName = params[0];
			String productId = params[1];
			String purchaseToken = params[2];
			// Two fixed strings and the manager's app key are sent along with the three
			// parameters.
			response = MGConnectionManager.verifyReceipt(packageName, productId, purchaseToken, manager.appKey, "SHXM03A", "1.0.4");
		} catch(Exception e) {
			// 何もしない
		}
		return response;
	}
}
