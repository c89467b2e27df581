package com.talbeza.android.sh_bleach.common;

/**
 * コンテンツリストを取得して応答があった場合に通知するListenerのインターフェース。
 */
public interface MGTaskManager$GetContentsListConnectionListener {
	/**
	 * コンテンツリストの取得処理の結果を渡されます。
	 * 
	 * @param status 通信の処理結果
	 * @param resData コンテンツリスト情報を含んだJSONの文字列
	 */
	void onContentsResult(int status, String resData);
}
