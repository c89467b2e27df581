/*
 * First step of the wait: it refreshes sync, purchase and download status, then posts a null
 * update to the observer so the delayed check loop begins.
 */
package com.talbeza.android.sh_bleach.preference;

import java.util.Observer;

class AccountAuthActivity$4 implements Runnable {
    final AccountAuthActivity activity;
    final Observer observer;

    AccountAuthActivity$4(AccountAuthActivity accountAuthActivity, Observer observer) {
        this.activity = accountAuthActivity;
        this.observer = observer;
    }

    @Override
    public void run() {
        AccountAuthActivity.refreshManagers(this.activity);
        this.activity.handler.post(new AccountAuthActivity$4$1(this));
    }
}
