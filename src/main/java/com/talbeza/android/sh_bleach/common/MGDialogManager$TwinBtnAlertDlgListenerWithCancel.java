/*
 * Two-button listener that, unlike the plain one, reports a cancel separately through onCancel.
 */
package com.talbeza.android.sh_bleach.common;

/** 2つのボタンがあるアラートダイアログのリスナー拡張版です。キャンセルに伴う処理を正確に行う場合に使用してください。 */
public interface MGDialogManager$TwinBtnAlertDlgListenerWithCancel {

	public void onResult(boolean isPositive);

	/**
	 * ダイヤログがキャンセルされたときに呼び出されます。
	 */
	public void onCancel();
}
