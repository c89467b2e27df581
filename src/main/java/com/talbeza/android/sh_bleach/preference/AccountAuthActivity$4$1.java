/*
 * Starts the check loop by calling update with null, which the observer treats as a reason to
 * schedule a check.
 */
package com.talbeza.android.sh_bleach.preference;

class AccountAuthActivity$4$1 implements Runnable {
    final AccountAuthActivity$4 refreshTask;

    AccountAuthActivity$4$1(AccountAuthActivity$4 accountAuthActivity$4) {
        this.refreshTask = accountAuthActivity$4;
    }

    @Override
    public void run() {
        this.refreshTask.observer.update(null, null);
    }
}
