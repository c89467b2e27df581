/*
 * Checks whether the device is registered. createResponseData does not read its params argument
 * and builds the request from flags 1 | 4 | 8 with no map. It posts that to URL_DEVICE_REGISTERED
 * and wraps the raw response. handleResult forwards only the error code and status to the
 * listener.
 */
package com.talbeza.android.sh_bleach.preference;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

import java.util.HashMap;

class AccountAuthConnection$7 extends AccountAuthConnection$RequestExector {
    AccountAuthConnection outerConnection;

    @Override
    public final AccountAuthConnection$AccountAuthResponseData createResponseData(
            HashMap<Integer, String> params) {
        // リクエストパラメータの作成とPOSTリクエストの発行
        String createRequestParam = AccountAuthConnection.createRequestParams(this.outerConnection, 1 | 4 | 8, null);
        MGConnectionManager$MGResponse mgResponse = AccountAuthConnection.sendPostRequest(
                this.outerConnection.URL_DEVICE_REGISTERED, createRequestParam);

        return new AccountAuthConnection$AccountAuthResponseData(this.outerConnection, mgResponse, null);
    }

    @Override
    public final void handleResult(AccountAuthConnection$AccountAuthConnTask task,
            AccountAuthConnection$AccountAuthResponseData result) {
        task.listener.onResult(result.response.errorCode, result.response.statusCode, null);
    }

    protected AccountAuthConnection$7() {
        super(null, (byte) 0);
    }
}
