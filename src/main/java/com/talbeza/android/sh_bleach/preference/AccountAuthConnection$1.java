/*
 * Runs the register request. createResponseData posts the parameter map with flag value 463 to
 * URL_REGISTER, then wraps the response with the account ID from key 0, the password from key 1
 * and, for some statuses, the server's message. handleResult passes that wrapped data to the
 * task's listener. A re-authentication result of -106 makes the connection recreate the session
 * with the same credentials. Any other auth error goes to the shared retry-or-report rule.
 */
package com.talbeza.android.sh_bleach.preference;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

import java.util.HashMap;

class AccountAuthConnection$1 extends AccountAuthConnection$RequestExector {
    final AccountAuthConnection outerConnection;

    AccountAuthConnection$1(AccountAuthConnection connection) {
        super(connection, (byte) 0);
        outerConnection = connection;
    }

    @Override
    public final AccountAuthConnection$AccountAuthResponseData createResponseData(HashMap<Integer, String> params) {
        // リクエストパラメータの作成とPOSTリクエストの発行
        String createRequestParam = AccountAuthConnection.createRequestParams(this.outerConnection, 463, params);

        MGConnectionManager$MGResponse mgResponse = AccountAuthConnection.sendPostRequest(
                this.outerConnection.URL_REGISTER, createRequestParam);

        // エラーコードが-116や-115の場合、defaltのメッセージを追加する
        String accId = params.get(0);
        String newPassword = params.get(1);
        String defaultMessage = null;
        if (AccountAuthConnection.hasDefaultMessage(mgResponse.statusCode)) {
            // Returns null for a null body. Returns the resource error text when the body is not
            // JSON with a "default" string.
            defaultMessage = AccountAuthConnection.readDefaultMessage(this.outerConnection, mgResponse.body);
        }

        return new AccountAuthConnection$AccountAuthResponseData(this.outerConnection, mgResponse,
                new AccountAuthConnection$RegisterResponseData(this.outerConnection, accId,
                        newPassword, defaultMessage));
    }

    @Override
    public final void handleResult(AccountAuthConnection$AccountAuthConnTask task,
            AccountAuthConnection$AccountAuthResponseData result) {
        task.listener.onResult(result.response.errorCode,
                result.response.statusCode, result.payload);
    }

    @Override
    public final void onRequestError(String errorCode, int statusCode,
            AccountAuthConnection$AccountAuthConnTask task, boolean hasAccountId) {
        // -106 is what convertErrorCode gives server code "105". The session is recreated with
        // this task's own account ID and password, and that new auth result comes back into this
        // method through $11.
        if (statusCode == -106) {
            HashMap<Integer, String> params = task.getParams();
            String addAccountId = params.get(0);
            String addPassword = params.get(1);
            this.outerConnection.recreateUserSession(addAccountId, addPassword, task);
        } else {
            super.onRequestError(errorCode, statusCode, task, hasAccountId);
        }
    }

    @Override
    public final boolean shouldNotifyError(int statusCode, String path) {
        // $11.onAuthError hands this value to the account manager. -103 answers false, and every
        // other code defers to the base method, which returns true.
        if (statusCode == -103) {
            return false;
        }
        return super.shouldNotifyError(statusCode, path);
    }
}
