/*
 * Pairs the MGResponse of one request with an optional executor-specific payload, such as register
 * data, created-account data, a device ID or null. The one-argument constructor supplies a fresh
 * MGResponse and a null payload, and is used when an executor returns nothing.
 */
package com.talbeza.android.sh_bleach.preference;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

class AccountAuthConnection$AccountAuthResponseData {
    final AccountAuthConnection connection;
    public final MGConnectionManager$MGResponse response;
    public final Object payload;

    public AccountAuthConnection$AccountAuthResponseData(AccountAuthConnection connection) {
        this.connection = connection;
        this.response = new MGConnectionManager$MGResponse();
        this.payload = null;
    }

    public AccountAuthConnection$AccountAuthResponseData(
            AccountAuthConnection connection,
            MGConnectionManager$MGResponse response, Object payload) {
        this.connection = connection;
        this.response = response;
        this.payload = payload;
    }
}
