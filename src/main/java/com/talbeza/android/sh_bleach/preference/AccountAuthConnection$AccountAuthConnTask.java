/*
 * Runs one account request off the UI thread and routes its outcome. start or restartFrom records
 * the executor, listener and params, then executes. doInBackground has the executor build and send
 * the request, substitutes an empty response when it returns null, and stores the response on the
 * task. onPostExecute either recreates the session for status -5 or lets the executor report the
 * result. An AsyncTask executes only once, so each retry copies an old task's state into a new
 * instance.
 */
package com.talbeza.android.sh_bleach.preference;

import android.os.AsyncTask;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

import java.util.HashMap;

class AccountAuthConnection$AccountAuthConnTask extends AsyncTask {
    final AccountAuthConnection connection;
    AccountAuthConnection$RequestExector executor;
    MGConnectionManager$MGResponse response;
    AccountAuthConnection$ConnectionResultListener listener;
    private Object[] params;

    AccountAuthConnection$AccountAuthConnTask(AccountAuthConnection connection) {
        this.connection = connection;
        this.executor = null;
        this.params = null;
        this.response = null;

        this.listener = null;
    }

    /**
     * Copies the old task's executor, params and listener into this new instance and executes it
     * with the same params. The old task's response is not copied.
     */
    public final AccountAuthConnection$AccountAuthConnTask restartFrom(AccountAuthConnection$AccountAuthConnTask task) {
        if (task == null) {
            new NullPointerException("\"AccountAuthConnTask\" is null.");
        }
        this.executor = task.executor;
        this.params = task.params;

        this.listener = task.listener;

        // The copied params array is executed again, so doInBackground receives the same HashMap
        // at index 0.
        return (AccountAuthConnection$AccountAuthConnTask) super.execute(this.params);
    }

    public final AccountAuthConnection$AccountAuthConnTask start(
            AccountAuthConnection$RequestExector executor,
            AccountAuthConnection$ConnectionResultListener listener,
            Object... params) {

        if (listener == null) {
            new NullPointerException(
                    " either \"AccountAuthConnectionInterface\" or \"ConnectionResultListener\" are null.");
        }
        this.executor = executor;
        this.listener = listener;
        this.params = params;
        return (AccountAuthConnection$AccountAuthConnTask) super.execute(params);
    }

    public final HashMap<Integer, String> getParams() {
        // Params must hold the request map at index 0. sendRequestUnregister passes a single map
        // as the varargs array, which satisfies this.
        return (HashMap) this.params[0];
    }

    @Override
    protected Object doInBackground(Object[] params) {
        HashMap postDataStrings = (HashMap) params[0];

        AccountAuthConnection$AccountAuthResponseData responseData = this.executor.createResponseData(postDataStrings);

        if (responseData == null) {
            // The base executor returns null. This empty response keeps onPostExecute from
            // dereferencing null.
            responseData = new AccountAuthConnection$AccountAuthResponseData(this.connection);
        }
        // Kept on the task so that handleResult and the auth listener can read or replace it
        // later.
        this.response = responseData.response;

        return responseData;
    }

    @Override
    protected void onPostExecute(Object responseData) {
        AccountAuthConnection$AccountAuthResponseData response = (AccountAuthConnection$AccountAuthResponseData) responseData;
        // -5 triggers a session refresh using names from the account manager. The auth result then
        // reaches the executor's onRequestError, and handleResult is not called for this run.
        if (response.response.statusCode == -5) {
            AccountAuthConnection.recreateUserSession(this.connection, this);
        } else {
            this.executor.handleResult(this, response);
        }
    }
}
