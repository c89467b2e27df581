/*
 * Click handler for the EULA agree button. It dismisses the dialog, clears the reference stored in
 * EulaTools, records agreement under ALREADY_AGREED_EULA, and then notifies observers with true.
 */
package com.talbeza.android.sh_bleach.util;

import android.view.View;

import com.talbeza.android.sh_bleach.common.MGDatabaseManager;

//eulaのボタン押下時の処理
class EulaTools$3 implements View.OnClickListener {

    final EulaTools eulaTools;
    final EulaTools$EulaDialog dialog;
    final MGDatabaseManager databaseManager;

    EulaTools$3(EulaTools eulatools, EulaTools$EulaDialog euladialog,
        MGDatabaseManager mgdatabasemanager) {
        this.eulaTools = eulatools;
        this.dialog = euladialog;
        this.databaseManager = mgdatabasemanager;
    }

    @Override
    public void onClick(View v) {
        //ダイアログ破棄
        this.dialog.dismiss();
        //ダイアログインスタンス破棄
        eulaTools.dialogRef.get();
        // Clearing the reference lets showEulaDialog build a fresh dialog if asked again.
        eulaTools.dialogRef = null;
        //同意済みであることを保存する
        databaseManager.setPreference("ALREADY_AGREED_EULA", "TRUE");
        eulaTools.notifyEulaResult(true);
    }
}
