/*
 * Key listener for the EULA dialog that returns MGDialogManager.shouldPassKeyEvent for each key
 * code. A true result marks the key as handled, so the dialog's own handling, such as cancelling
 * on back, does not run for it.
 */
package com.talbeza.android.sh_bleach.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.talbeza.android.sh_bleach.common.MGDialogManager;

/**
 * Eulaダイアログのキー入力をフィルタする
 */
class EulaTools$2 implements DialogInterface.OnKeyListener {

    final EulaTools eulaTools;

    EulaTools$2(EulaTools eulatools) {
        this.eulaTools = eulatools;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return MGDialogManager.shouldPassKeyEvent(keyCode);
    }
}
