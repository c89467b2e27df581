package com.talbeza.android.sh_bleach.preference;

import java.util.Observable;
import java.util.Observer;

/**
 * Carries one device list result to observers. resultCode keeps the code of that result.
 */
public class AccountAuthActivity$DeviceListAsyncTaskExecutor extends Observable {
    final AccountAuthActivity activity;
    int resultCode;
    AccountAuthConnection$ListDevicesResponseData deviceListResponse = null;

    protected AccountAuthActivity$DeviceListAsyncTaskExecutor(AccountAuthActivity accountAuthActivity) {
        this.activity = accountAuthActivity;
    }

    // Redeclared here so the result listener in this package may call it.
    @Override
    protected synchronized void setChanged() {
        super.setChanged();
    }

    // Redeclared here so the result listener in this package may call it.
    @Override
    protected synchronized void clearChanged() {
        super.clearChanged();
    }

    /**
     * An observer added after the response arrived is told at once, so it may subscribe after the
     * request completes. If the response is null, a late observer is not told.
     */
    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
        if (this.deviceListResponse != null) {
            observer.update(this, this.deviceListResponse);
        }
    }
}
