/*
 * Cancel listener for the EULA dialog. It reports a refusal (false) to the EulaTools observers and
 * clears the stored dialog reference, so showEulaDialog builds a new dialog next time.
 */
package com.talbeza.android.sh_bleach.util;

import android.content.DialogInterface;

/**
 * Eulaダイアログがキャンセルされた時の処理
 */
class EulaTools$1 implements DialogInterface.OnCancelListener {

    final EulaTools eulaTools;

    EulaTools$1(EulaTools eulatools) {
        this.eulaTools = eulatools;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        eulaTools.notifyEulaResult(false);
        //ダイアログインスタンス破棄
        eulaTools.dialogRef.get();
        eulaTools.dialogRef = null;
    }
}
