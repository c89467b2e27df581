/*
 * One method with no arguments and no result, so the callback receives no data about the dialog.
 */
package com.talbeza.android.sh_bleach.common;

/** 確認ダイアログ (MGDialogManager.showConfirmDialog) で決定のボタンが押されたときに呼ばれるリスナーです。 */
public interface MGDialogManager$MGDialogOkCallback {
    void onOkSelected();
}
