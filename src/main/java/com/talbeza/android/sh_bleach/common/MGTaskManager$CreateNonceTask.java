/*
 * Requests a nonce from the server off the UI thread using a store id and a public key. It then
 * parses the reply's error code, but only when both a listener and a response are present.
 */
package com.talbeza.android.sh_bleach.common;

import android.os.AsyncTask;

/**
 * nonceを取得する非同期処理
 */
public class MGTaskManager$CreateNonceTask extends AsyncTask<String, Integer, MGConnectionManager$MGResponse> {
	private MGTaskManager$CreateNonceListener listener;
	MGTaskManager manager;

	/**
	 * CreateNonceTaskのインスタンスを生成する
	 */
	public MGTaskManager$CreateNonceTask() {
		super();
	}
	
	@Override
	protected MGConnectionManager$MGResponse doInBackground(String... params) {
		return requestNonce(params);
	}
	
	@Override
	protected void onPostExecute(MGConnectionManager$MGResponse result) {
		if (listener != null && result != null) {
			MGConnectionManager.parseErrorCode(result.errorCode);
		}
	}
	
	/**
	 * nonceを取得する
	 * storeId, publicKey
	 */
	private MGConnectionManager$MGResponse requestNonce(String... params) {
		// Any count other than two, or an exception during the request, produces a null response.
		if(params.length != 2) {
			return null;
		}
		MGConnectionManager$MGResponse response = null;
		try {
			String storeId = params[0];
			String publicKey = params[1];
			response = MGConnectionManager.postAppRequest(storeId, publicKey, "1.0.4", manager.appKey);
		} catch(Exception e) {
			// 何もしない
		}
		return response;
	}
}
