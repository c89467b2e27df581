package com.talbeza.android.sh_bleach.viewer.common;

import android.os.Bundle;

/**
 * 購入リクエストの結果を返すインターフェイス
 */

public interface ContentBuyDlg$RequestInterface {
	/**
	 * リクエスト処理開始のタイミングで呼ばれる
	 */
	public void onRequestStart();
	
	/**
	 * コンテンツ準備完了の場合に呼ばれる
	 * 
	 * @param productId　商品ID
	 * @param bundle バンドル
	 */
	public void onContentReady(String productId, Bundle bundle);

	/**
	 * コンテンツ準備ができなかった場合に呼ばれる
	 */
	public void onRequestFailed();
}
