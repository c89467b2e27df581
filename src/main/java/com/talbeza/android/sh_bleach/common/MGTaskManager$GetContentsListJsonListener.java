package com.talbeza.android.sh_bleach.common;

/**
 * JSONファイルを受け取るListenerのインターフェース
 *
 */
public interface MGTaskManager$GetContentsListJsonListener {
	/**
	 * JSONファイルの取得結果を渡されます。
	 * 
	 * @param errorStatus 結果ステータス
	 * @param jsonPath JSONファイルのパス
	 * @param originPath 元のパス
	 */
	void onJsonResult(int errorStatus, String jsonPath, final String originPath);
}
