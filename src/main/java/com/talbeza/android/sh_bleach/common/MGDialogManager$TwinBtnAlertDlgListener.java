package com.talbeza.android.sh_bleach.common;

/** 2つのボタンがあるアラートダイアログのリスナーです。1つのボタンは決定の意味を持ち、もう1つはキャンセルの意味を持ちます。 */
public interface MGDialogManager$TwinBtnAlertDlgListener {
	// @param true: 決定のボタンが押されました。 false:キャンセルのボタンが押されました。
	public void onResult(boolean isPositive);
}
