/*
 * Collects the devices parsed from a device-list response. The list starts empty, and the list
 * executor's handleResult fills it before the listener receives it.
 */
package com.talbeza.android.sh_bleach.preference;

import java.util.ArrayList;

public class AccountAuthConnection$ListDevicesResponseData {
    public AccountAuthConnection$ListDevicesResponseData(AccountAuthConnection connection) {
        this.connection = connection;
        this.devices = new ArrayList<AccountAuthConnection$ListDevicesResponseData$RegisteredDevice>();
    }

    final AccountAuthConnection connection;
    final ArrayList<AccountAuthConnection$ListDevicesResponseData$RegisteredDevice> devices;

}
