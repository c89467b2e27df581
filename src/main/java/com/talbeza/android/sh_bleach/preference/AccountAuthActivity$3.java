/*
 * Cancel listener for the wait progress dialog: it detaches the waiting observer from the sync,
 * purchase and download service managers before finishing, so no later notification schedules a
 * scene build.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.DialogInterface;

import java.util.Observer;

class AccountAuthActivity$3 implements DialogInterface.OnCancelListener {
    final AccountAuthActivity activity;
    final Observer observer;

    AccountAuthActivity$3(AccountAuthActivity accountAuthActivity, Observer observer) {
        this.activity = accountAuthActivity;
        this.observer = observer;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        AccountAuthActivity.removeObservers(this.activity, this.observer);
        this.activity.finish();
    }
}
