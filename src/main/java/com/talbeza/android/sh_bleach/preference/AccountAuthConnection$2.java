/*
 * Runs account creation. The parameter map is posted with flag value 463 to URL_CREATE. When mail
 * sending is off and the status is 0 or 101, the response body is decrypted into a secret, which
 * is returned with the account ID. handleResult restarts the same request in a new task for a
 * stored status of -5, and otherwise notifies the listener. For auth errors, status 0 or -101
 * restarts the task unless sendmail is "true", and -101 is never reported through
 * shouldNotifyError.
 */
package com.talbeza.android.sh_bleach.preference;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.common.NativeMethods;

import java.util.HashMap;

class AccountAuthConnection$2 extends AccountAuthConnection$RequestExector {
    final AccountAuthConnection outerConnection;

    AccountAuthConnection$2(AccountAuthConnection connection) {
        super(connection, (byte) 0);
        outerConnection = connection;
    }

    @Override
    public final AccountAuthConnection$AccountAuthResponseData createResponseData(HashMap<Integer, String> params) {
        // リクエストパラメータの作成とPOSTリクエストの発行
        String sendMail = params.get(4);
        String accId = params.get(0);
        String createRequestParam = AccountAuthConnection.createRequestParams(this.outerConnection, 463, params);

        MGConnectionManager$MGResponse mgResponse = AccountAuthConnection.sendPostRequest(
                this.outerConnection.URL_CREATE, createRequestParam);

        // password2の復号処理
        String expectedPassword = null;
        // Key 4 must be present, as equals is called on it directly. Status 101 is what
        // convertErrorCode gives "001" on paths other than the session-create path.
        if (sendMail.equals("false") && ((mgResponse.statusCode == 0) || (mgResponse.statusCode == 101))) {
            byte[] body = mgResponse.body;
            this.outerConnection.sessionId.getBytes();
            // The Base64-decoded body is decrypted with RC4, keyed by the bytes of sessionId
            // followed by the account ID in the platform default charset.
            byte[] clearText = NativeMethods.decryptRC4(NativeMethods.decodeBase64(body),
                    new String(this.outerConnection.sessionId + accId).getBytes());
            // A null from decryptRC4 leaves the secret null rather than failing the request.
            if (clearText != null) {
                expectedPassword = new String(clearText);
            }
        }

        return new AccountAuthConnection$AccountAuthResponseData(this.outerConnection, mgResponse,
                new AccountAuthConnection$CreateResponseData(this.outerConnection, accId,
                        expectedPassword));
    }

    @Override
    public final void handleResult(AccountAuthConnection$AccountAuthConnTask task,
            AccountAuthConnection$AccountAuthResponseData result) {
        // task.response is the same MGResponse as result.response, because doInBackground stored
        // it before this call.
        if (task.response.statusCode == -5) {
            this.outerConnection.currentTask = new AccountAuthConnection$AccountAuthConnTask(
                    this.outerConnection).restartFrom(task);
        } else {
            task.listener.onResult(result.response.errorCode,
                    result.response.statusCode, result.payload);
        }
    }

    @Override
    public final void onRequestError(String errorCode, int statusCode,
            AccountAuthConnection$AccountAuthConnTask task, boolean hasAccountId) {
        // Only the exact string "true" counts as mail on, so "false" or any other value takes the
        // restart path for status 0 or -101.
        boolean sendMail = task.getParams().get(4).equals("true");
        if ((sendMail == true) || ((statusCode != 0) && (statusCode != -101))) {
            super.onRequestError(errorCode, statusCode, task, hasAccountId);
        } else {
            // A new task is needed because an AsyncTask instance executes only once. restartFrom
            // copies the executor, params and listener, then executes at once.
            this.outerConnection.currentTask = new AccountAuthConnection$AccountAuthConnTask(
                    this.outerConnection).restartFrom(task);
        }
    }

    @Override
    public final boolean shouldNotifyError(int statusCode, String path) {
        // -101 is "001" on the session-create path. It is kept from being reported, matching the
        // restart that onRequestError does for it.
        if (statusCode == -101) {
            return false;
        }
        return super.shouldNotifyError(statusCode, path);
    }
}
