package com.talbeza.android.sh_bleach.common;

/** ダウンロード接続エラーダイアログのリスナー */
interface MGDialogManager$SingleBtnAlertDlgListenerForDLConnectionErrorDlg extends MGDialogManager$SingleBtnAlertDlgListener {
  /* エラーダイアログの表示に失敗した際に呼び出されます。*/
  public void onConnectionError();
}
