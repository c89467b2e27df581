package com.talbeza.android.sh_bleach.common;

/** 3つのボタンがあるアラートダイアログのリスナです。 */
public interface MGDialogManager$TripleBtnAlertDlgListenerWithCancel {

	/** 決定のボタンが押されたときに呼び出されるメソッドです。 */
	public void onPositive();

	/** 中立のボタンが押されたときに呼び出されるメソッドです。 */
	public void onNeutral();
}
