package com.talbeza.android.sh_bleach.common;

/** 1つのボタンを持つアラートダイアログで、かつこのボタンが確認の意味しか持たない場合のリスナー(キャンセル対応版)です。
 * @see MGDialogManager#showSingleButtonAlertDialogWithCancel */
public interface MGDialogManager$SingleBtnAlertDlgListenerWithCancel extends MGDialogManager$SingleBtnAlertDlgListener {
	/** アラートダイアログをキャンセルする際に呼び出されるメソッドです。 */
	public void onCancel();
}
