/*
 * Sends an account update. createResponseData posts the parameter map with flag value 12 to
 * URL_UPDATE and wraps the raw response with no payload. handleResult gives the task's listener
 * the error code, the status and that null payload. Auth errors use the inherited handling.
 */
package com.talbeza.android.sh_bleach.preference;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

import java.util.HashMap;

class AccountAuthConnection$10 extends AccountAuthConnection$RequestExector
{

    @Override
    public final AccountAuthConnection$AccountAuthResponseData createResponseData(HashMap<Integer, String> params)
    {
        String createRequestParam = AccountAuthConnection.createRequestParams(outerConnection, 12, params);
        MGConnectionManager$MGResponse mgResponse = AccountAuthConnection.sendPostRequest(outerConnection.URL_UPDATE, createRequestParam);
        return new AccountAuthConnection$AccountAuthResponseData(outerConnection, mgResponse, null);
    }

    @Override
    public final void handleResult(AccountAuthConnection$AccountAuthConnTask task, AccountAuthConnection$AccountAuthResponseData result)
    {
        task.listener.onResult(result.response.errorCode, result.response.statusCode, result.payload);
    }

    AccountAuthConnection outerConnection;

    protected AccountAuthConnection$10()
    {
        super(null, (byte)0);
    }
}
