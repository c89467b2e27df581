/*
 * Receives the outcome of a session re-authentication queued by recreateUserSession and hands it
 * to the executor of the task that needed it. onAuthResult turns statuses -17, 1 and -104 into
 * error "-1" with status -999 and passes other statuses through. It then leaves a fresh response
 * holding the error code on the task. onAuthError lets that executor decide whether an error is
 * reported.
 */
package com.talbeza.android.sh_bleach.preference;

import com.talbeza.android.sh_bleach.common.MGAccountManager$AccountManagerAuthListener;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

class AccountAuthConnection$11 implements MGAccountManager$AccountManagerAuthListener {
    final AccountAuthConnection connection;
    final AccountAuthConnection$AccountAuthConnTask task;
    final String accountId;

    AccountAuthConnection$11(AccountAuthConnection connection, AccountAuthConnection$AccountAuthConnTask task,
            String accountId) {
        this.connection = connection;
        this.task = task;
        this.accountId = accountId;
    }

    @Override
    public final void onAuthResult(boolean result, int statusCode, String errorCode) {
        AccountAuthConnection$AccountAuthConnTask lastTask = task;
        if (lastTask != null) {
            AccountAuthConnection$RequestExector lastExector = lastTask.executor;
            // Status -999 is neither 0 nor -110, so the base onRequestError reports it to the
            // listener instead of restarting the task.
            if (statusCode == -17
                    || statusCode == 1
                    || statusCode == -104) {
                lastExector.onRequestError(
                        "-1",
                        -999,
                        lastTask,
                        (accountId != null));
            } else {
                // hasAccountId is true only when an account ID was given to recreateUserSession.
                // $9 uses it to choose between retrying and reporting.
                lastExector.onRequestError(errorCode, statusCode, lastTask,
                        (accountId != null));
            }
            // This runs after onRequestError, so it replaces whatever response the task held with
            // one that carries only the auth error code. statusCode is not set here.
            lastTask.response = new MGConnectionManager$MGResponse();
            lastTask.response.errorCode = errorCode;
        }
    }

    @Override
    public final boolean onAuthError(int statusCode, String errorCode) {
        return task.executor.shouldNotifyError(statusCode, errorCode);
    }
}
