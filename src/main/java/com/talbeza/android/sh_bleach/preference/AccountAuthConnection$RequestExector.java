/*
 * Base for the per-request executors. By default it builds no request, handles no result and
 * reports every auth error. Its onRequestError restarts the failed task in a new instance when
 * re-authentication gives status 0 or -110. Otherwise it sends the codes to the listener with a
 * null payload.
 */
package com.talbeza.android.sh_bleach.preference;

import java.util.HashMap;

class AccountAuthConnection$RequestExector {
    final AccountAuthConnection connection;

    private AccountAuthConnection$RequestExector(AccountAuthConnection connection) {
        this.connection = connection;
    }

    /**
     * This is the constructor subclasses call. The byte parameter only distinguishes it from the
     * private one, and its value is not read.
     */
    AccountAuthConnection$RequestExector(AccountAuthConnection connection, byte ignored) {
        this(connection);
    }

    public AccountAuthConnection$AccountAuthResponseData createResponseData(
            HashMap<Integer, String> params) {
        return null;
    }

    public void handleResult(AccountAuthConnection$AccountAuthConnTask task,
            AccountAuthConnection$AccountAuthResponseData result) {
    }

    public void onRequestError(String errorCode, int statusCode,
            AccountAuthConnection$AccountAuthConnTask task, boolean hasAccountId) {
        AccountAuthConnection$ConnectionResultListener listener = task.listener;

        // Restarting replaces connection.currentTask, so isTaskFinished keeps refusing new
        // requests while the retry runs.
        if ((statusCode == 0) || (statusCode == -110)) {
            this.connection.currentTask = new AccountAuthConnection$AccountAuthConnTask(
                    this.connection).restartFrom(task);
        } else {
            listener.onResult(errorCode, statusCode, null);
        }
    }

    public boolean shouldNotifyError(int statusCode, String path)
    {
        return true;
    }
}
