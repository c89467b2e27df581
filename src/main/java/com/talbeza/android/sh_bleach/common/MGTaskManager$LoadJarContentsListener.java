package com.talbeza.android.sh_bleach.common;

/**
 * LoadJarContentsTask実行時のコンストラクタに設定するCallback用のinterface.
 * Jarコンテンツの展開結果を制御に通知する。
 */
public interface MGTaskManager$LoadJarContentsListener {
	/**
	 * 展開処理の結果を渡される.
	 * @param errorStatus 展開処理の結果
	 */
	void onLoadResult(int errorStatus);
};
