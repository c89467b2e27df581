package com.talbeza.android.sh_bleach.common;

/** 1つのボタンを持つアラートダイアログで、かつこのボタンが確認の意味しか持たない場合のリスナーです。
 * @see MGDialogManager#showSingleButtonAlertDialogWithCancel */
public interface MGDialogManager$SingleBtnAlertDlgListener {
	/** アラートダイアログのボタンが押されたときに呼び出されるメソッドです。 */
	public void onConfirm();
}
