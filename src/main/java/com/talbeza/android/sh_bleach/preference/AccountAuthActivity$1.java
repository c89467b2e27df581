/*
 * Single-button dialog listener that finishes the owning activity on confirm and on cancel alike,
 * so the user can only leave the screen from that message.
 */
package com.talbeza.android.sh_bleach.preference;

import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListenerWithCancel;

class AccountAuthActivity$1 implements MGDialogManager$SingleBtnAlertDlgListenerWithCancel {
    final AccountAuthActivity activity;

    AccountAuthActivity$1(AccountAuthActivity accountAuthActivity) {
        this.activity = accountAuthActivity;
    }

    @Override
    public final void onConfirm() {
        this.activity.finish();
    }

    @Override
    public final void onCancel() {
        this.activity.finish();
    }
}
