/*
 * Result listener for the device list request: it stores the response and result code on the
 * executor, which replays a stored response to observers added later, then notifies current
 * observers.
 */
package com.talbeza.android.sh_bleach.preference;

class AccountAuthActivity$DeviceListAsyncTaskExecutor$1 implements AccountAuthConnection$ConnectionResultListener {
    final AccountAuthActivity$DeviceListAsyncTaskExecutor executor;

    AccountAuthActivity$DeviceListAsyncTaskExecutor$1(AccountAuthActivity$DeviceListAsyncTaskExecutor deviceListAsyncTaskExecutor) {
        this.executor = deviceListAsyncTaskExecutor;
    }

    @Override
    public final void onResult(String str, int i, Object obj) {
        this.executor.deviceListResponse = (AccountAuthConnection$ListDevicesResponseData) obj;
        this.executor.resultCode = i;
        // Observable sends nothing unless the changed flag is set, so setChanged must come before
        // notifyObservers.
        this.executor.setChanged();
        this.executor.notifyObservers(this.executor.deviceListResponse);
        this.executor.clearChanged();
    }
}
