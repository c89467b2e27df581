/*
 * Unregisters an account or device. createResponseData posts with flag 13 to URL_UNREGISTER and
 * returns the target device ID from key 3 as payload, and handleResult forwards it with the codes.
 * Auth errors other than 0 and -110 are reported through handleResult with that device ID. For 0
 * or -110, the task restarts when the operation is UNREGISTER_DEVICE or an account ID was used,
 * and is otherwise reported.
 */
package com.talbeza.android.sh_bleach.preference;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

import java.util.HashMap;

class AccountAuthConnection$9 extends AccountAuthConnection$RequestExector {
    final AccountAuthConnection outerConnection;
    final AccountAuthConnection$RequestUnregisterOperation operation;

    AccountAuthConnection$9(AccountAuthConnection connection,
            AccountAuthConnection$RequestUnregisterOperation operation) {
        super(connection, (byte) 0);
        outerConnection = connection;
        this.operation = operation;
    }

    @Override
    public final AccountAuthConnection$AccountAuthResponseData createResponseData(HashMap<Integer, String> params) {
        // リクエストパラメータの作成とPOSTリクエストの発行
        String unregisterRequestParam = AccountAuthConnection.createRequestParams(this.outerConnection, 13, params);
        // The device ID is taken before posting, so the listener gets it back whatever the server
        // answers.
        String targetDid = params.get(3);
        MGConnectionManager$MGResponse mgResponse = AccountAuthConnection.sendPostRequest(
                this.outerConnection.URL_UNREGISTER, unregisterRequestParam);
        return new AccountAuthConnection$AccountAuthResponseData(this.outerConnection, mgResponse, targetDid);
    }

    @Override
    public final void handleResult(AccountAuthConnection$AccountAuthConnTask task,
            AccountAuthConnection$AccountAuthResponseData result) {
        task.listener.onResult(result.response.errorCode, result.response.statusCode, result.payload);
    }

    @Override
    public final void onRequestError(String errorCode, int statusCode,
            AccountAuthConnection$AccountAuthConnTask task, boolean hasAccountId) {
        HashMap<Integer, String> params = task.getParams();
        // A fresh response carries the auth codes, so handleResult gets the same shape it gets for
        // a completed request.
        MGConnectionManager$MGResponse mgResponse = new MGConnectionManager$MGResponse();
        mgResponse.errorCode = errorCode;
        mgResponse.statusCode = statusCode;
        String targetDid = params.get(3);
        // For example, UNREGISTER_MANDATORILY with status 0 and no account ID skips the first two
        // branches, reaches !hasAccountId and is reported with status 0 instead of being retried.
        if (statusCode != 0 && statusCode != -110) {
            handleResult(task, new AccountAuthConnection$AccountAuthResponseData(this.outerConnection, mgResponse,
                    targetDid));
        } else if (this.operation == AccountAuthConnection$RequestUnregisterOperation.UNREGISTER_DEVICE) {
            this.outerConnection.currentTask = new AccountAuthConnection$AccountAuthConnTask(
                    this.outerConnection).restartFrom(task);
        } else if (!hasAccountId) {
            handleResult(task, new AccountAuthConnection$AccountAuthResponseData(this.outerConnection, mgResponse,
                    targetDid));
        } else {
            this.outerConnection.currentTask = new AccountAuthConnection$AccountAuthConnTask(
                    this.outerConnection).restartFrom(task);
        }
    }
}
