/*
 * Requests an e-mail address change. createResponseData posts the parameter map with flag value 13
 * to URL_EMAIL_RESET. handleResult forwards only the error code and status to the listener, with a
 * null payload. Auth errors use the inherited restart-or-report rule.
 */
package com.talbeza.android.sh_bleach.preference;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

import java.util.HashMap;

class AccountAuthConnection$6 extends AccountAuthConnection$RequestExector {
    final AccountAuthConnection outerConnection;

    AccountAuthConnection$6(AccountAuthConnection connection) {
        super(connection, (byte) 0);
        outerConnection = connection;
    }

    @Override
    public final AccountAuthConnection$AccountAuthResponseData createResponseData(HashMap<Integer, String> params) {
        // リクエストパラメータの作成とPOSTリクエストの発行
        String createRequestParam = AccountAuthConnection.createRequestParams(this.outerConnection, 13, params);
        // If the map holds key 10, buildRequestParams URL-encodes it into the NEW_EMAIL field. A
        // missing key 10 simply omits that field.
        MGConnectionManager$MGResponse mgResponse = AccountAuthConnection.sendPostRequest(
                this.outerConnection.URL_EMAIL_RESET, createRequestParam);

        return new AccountAuthConnection$AccountAuthResponseData(this.outerConnection, mgResponse, null);
    }

    @Override
    public final void handleResult(AccountAuthConnection$AccountAuthConnTask task,
            AccountAuthConnection$AccountAuthResponseData result) {
        task.listener.onResult(result.response.errorCode, result.response.statusCode, null);
    }
}
