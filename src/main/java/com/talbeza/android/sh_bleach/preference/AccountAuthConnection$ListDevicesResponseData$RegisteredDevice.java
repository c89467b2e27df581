/*
 * Describes one entry of the device list. It holds the device ID, model and creation time strings
 * exactly as read from the server's JSON, plus the list object it was built for.
 */
package com.talbeza.android.sh_bleach.preference;

public class AccountAuthConnection$ListDevicesResponseData$RegisteredDevice {
    public AccountAuthConnection$ListDevicesResponseData$RegisteredDevice(
            AccountAuthConnection$ListDevicesResponseData owner,
            String device_id,
            String device_model, String created_at) {
        this.owner = owner;
        this.deviceId = device_id;
        this.deviceModel = device_model;
        this.createdAt = created_at;
    }

    final AccountAuthConnection$ListDevicesResponseData owner;
    String deviceId;
    String deviceModel;
    String createdAt;
}
