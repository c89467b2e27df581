/*
 * Activates an account. The request goes to URL_ACTIVATE with the value at key 5 appended as an
 * extra path segment, and is built with no base flags. For status -115 or -116 the server's
 * default message is read from the body. That message is returned as register data, together with
 * this executor's own accountId and password fields, and handleResult passes it to the listener.
 */
package com.talbeza.android.sh_bleach.preference;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

import java.util.HashMap;

class AccountAuthConnection$3 extends AccountAuthConnection$RequestExector {
    String accountId;
    String password;
    AccountAuthConnection outerConnection;

    @Override
    public final AccountAuthConnection$AccountAuthResponseData createResponseData(HashMap<Integer, String> params) {
        // With flags 0, only the 0x20 and 0x10 bits that buildRequestParams adds for a present
        // account ID and password can be set.
        String createRequestParam = AccountAuthConnection.createRequestParams(this.outerConnection, 0, params);
        String pathSeg = params.get(5);
        // For example, key 5 "abc" gives URL_ACTIVATE + "/abc". If key 5 is absent, string
        // concatenation appends "null".
        String URL_ActiveAccount = this.outerConnection.URL_ACTIVATE + "/" + pathSeg;
        MGConnectionManager$MGResponse mgResponse = AccountAuthConnection.sendPostRequest(URL_ActiveAccount,
                createRequestParam);

        String defaultMessage = null;
        if (AccountAuthConnection.hasDefaultMessage(mgResponse.statusCode)) {
            defaultMessage = AccountAuthConnection.readDefaultMessage(this.outerConnection, mgResponse.body);
        }

        return new AccountAuthConnection$AccountAuthResponseData(this.outerConnection, mgResponse,
                new AccountAuthConnection$RegisterResponseData(this.outerConnection, this.accountId,
                        this.password, defaultMessage));
    }

    @Override
    public final void handleResult(AccountAuthConnection$AccountAuthConnTask task,
            AccountAuthConnection$AccountAuthResponseData result) {
        task.listener.onResult(result.response.errorCode,
                result.response.statusCode, result.payload);
    }

    protected AccountAuthConnection$3() {
        super(null, (byte) 0);
    }
}
