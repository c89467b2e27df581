/*
 * Runs on the activity's handler when the wait ends: it closes the wait progress dialog and builds
 * the scene unless the activity is already finishing.
 */
package com.talbeza.android.sh_bleach.preference;

class AccountAuthActivity$2$1 implements Runnable {
    final AccountAuthActivity$2 observer;

    AccountAuthActivity$2$1(AccountAuthActivity$2 accountAuthActivity$2) {
        this.observer = accountAuthActivity$2;
    }

    @Override
    public void run() {
        this.observer.activity.dismissProgressDialog();
        if (!this.observer.activity.isFinishing()) {
            this.observer.activity.initContentScene();
        }
    }
}
