/*
 * Posts purchase data to the server off the UI thread. On the UI thread it extracts the
 * developer_payload string from the JSON reply and hands the status and payload to the listener.
 */
package com.talbeza.android.sh_bleach.common;

import android.os.AsyncTask;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * developer_payloadを取得する非同期処理
 */
public class MGTaskManager$CreateDeveloperPayloadTask extends AsyncTask<String, Integer, MGConnectionManager$MGResponse> {
	private final MGTaskManager$CreateDeveloperPayloadListener listener;
	final MGTaskManager manager;
	/**
	 * CreateDeveloperPayloadTaskのインスタンスを生成する
	 */
	public MGTaskManager$CreateDeveloperPayloadTask(MGTaskManager manager, MGTaskManager$CreateDeveloperPayloadListener listener) {
		super();
		this.manager = manager;
		this.listener = listener;
	}
	
	@Override
	protected MGConnectionManager$MGResponse doInBackground(String... params) {
		return requestPayload(params);
	}
	
	@Override
	protected void onPostExecute(MGConnectionManager$MGResponse result) {
		int status;
		String payload = null;
		
		if(listener == null) {
			return;
		}
		
		if (result != null) {
			status = MGConnectionManager.parseErrorCode(result.errorCode);
			// An HTTP 200 reply forces status 0 even if the JSON lacks developer_payload; in that
			// case the payload stays null.
			if (result.statusCode == HttpURLConnection.HTTP_OK) {
				status = 0;
				try {
					// Decodes the body with the platform default charset.
					String responseBody = new String(result.body);
					// JSONObjectでレスポンスを取得
					JSONObject jsonObject = new JSONObject(responseBody);
					// developer_payloadを取得
					payload = jsonObject.getString("developer_payload");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			// No response, including a wrong parameter count or a swallowed exception, is reported
			// as -4.
			status = -4;
		}
		listener.onPayload(status, payload);
	}
	
	/**
	 * developer_payloadを取得する
	 * userName, userId, productId, nonce, signedData
	 */
	private MGConnectionManager$MGResponse requestPayload(String... params) {
		// Expects exactly userName, userId, productId, nonce and signedData, in that order.
		if(params.length != 5) {
			return null;
		}
		MGConnectionManager$MGResponse response = null;
		try {
			String userName = params[0];
			String userId = params[1];
			String productId = params[2];
			String nonce = params[3];
			String signedData = params[4];
			// A fixed version string and the manager's app key are sent along with the five
			// parameters.
			response = MGConnectionManager.postPurchase(userName, userId, "1.0.4", manager.appKey, productId, nonce, signedData);
		} catch(Exception e) {
			// 何もしない
		}
		return response;
	}
}
