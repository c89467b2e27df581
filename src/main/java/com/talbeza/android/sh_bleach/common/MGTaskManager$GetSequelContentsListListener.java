package com.talbeza.android.sh_bleach.common;

import java.util.ArrayList;

/**
 * Callback that receives a status together with a list of content IDs.
 */
public interface MGTaskManager$GetSequelContentsListListener {
	/**
	 * コンテンツリスト情報を取り出した結果を渡されます。
	 * 
	 * @param errorStatus 結果ステータス
	 * @param contentsIdArray コンテンツIDのリスト
	 */
	void onSequelResult(int errorStatus, final ArrayList<String> contentsIdArray);
}
