package com.talbeza.android.sh_bleach.common;

/**
 * developerPayload取得待受インターフェース
 */
public interface MGTaskManager$CreateDeveloperPayloadListener {
	/**
	 * @param mgErrorCode エラーコード
	 * @param developerPayload 取得したdeveloper_payload
	 */
	void onPayload(int mgErrorCode, String developerPayload);
}
