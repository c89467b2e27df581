/*
 * One delayed check in the wait loop: it refreshes manager status, then either ends the wait or
 * schedules itself again one second later while work remains.
 */
package com.talbeza.android.sh_bleach.preference;

class AccountAuthActivity$2$2 implements Runnable {
    final AccountAuthActivity$2 observer;

    AccountAuthActivity$2$2(AccountAuthActivity$2 accountAuthActivity$2) {
        this.observer = accountAuthActivity$2;
    }

    @Override
    public void run() {
        AccountAuthActivity.refreshManagers(this.observer.activity);
        if (this.observer.activity.isSyncFinished()) {
            AccountAuthActivity$2.finishObserving(this.observer);
        } else {
            this.observer.scheduleRefresh();
        }
    }
}
