/*
 * Signs the stored account out of this device. start() shows a confirmation dialog. Confirming
 * sends an unregister request with the device id and the operation chosen by the launch mode. On
 * success, connectionListener creates a fresh session for the device id and then shows a dialog
 * offering account deletion. postSignOutListener handles that dialog and passes sessionParams to
 * AccountUnregistration. Declining or cancelling finishes the activity, except in mandatory mode,
 * where only the scene ends.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.res.Resources;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager$TwinBtnAlertDlgListenerWithCancel;

import java.util.ArrayList;

public class AccountAuthStdScene$SignOut extends AccountAuthSceneHandler {

    /**
     * Filled when the request is sent: index 0 gets the stored account name and index 1 the
     * getAccountName() value. AccountUnregistration reads it in that order.
     */
    ArrayList<String> sessionParams = new ArrayList<>();
    /**
     * UNREGISTER_ACCOUNT by default; the constructor switches it to UNREGISTER_MANDATORILY for the
     * other-app mode.
     */
    protected AccountAuthConnection$RequestUnregisterOperation operation = AccountAuthConnection$RequestUnregisterOperation.UNREGISTER_ACCOUNT;
    protected int messageId = R.string.signout_msg_signout;
    final AccountAuthConnection$ConnectionResultListener connectionListener = new AccountAuthConnection$ConnectionResultListener() {
        @Override
        public final void onResult(String accountId, int result, Object o) {
            final AccountAuthActivity activity = AccountAuthStdScene$SignOut.this.getActivity();
            // Results 0, -110 and -108 count as signed out. Any other code shows the error and
            // finishes the activity.
            if (result != 0 && result != -110 && result != -108) {
                activity.dismissProgressDialog();
                AccountAuthStdScene.showError(activity, result, AccountAuthStdScene$DialogResultBehavior.EXIT_ACTIVITY);
            } else {
                String did = ((PBApplication)activity.getApplication()).getDid();
                AccountAuthStdScene$UserSessionCreateSuccededListener listener = new AccountAuthStdScene$UserSessionCreateSuccededListener() {
                    @Override
                    public final void onSessionCreated(String storedEmail, String storedPassword) {
                        activity.dismissProgressDialog();
                        AccountAuthStdScene$SignOut.this.showSignOutDialog(AccountAuthStdScene$SignOut.this.postSignOutListener);
                    }
                };
                // A null account and the device id in the second argument; the progress dialog
                // stays up until the session callback dismisses it.
                AccountAuthStdScene.createUserSession(activity, (String)null, did, listener, AccountAuthStdScene$DialogResultBehavior.EXIT_ACTIVITY);
            }
        }
    };
    private final MGDialogManager$TwinBtnAlertDlgListenerWithCancel confirmListener = new MGDialogManager$TwinBtnAlertDlgListenerWithCancel() {
        @Override
        public final void onCancel() {
            AccountAuthActivity activity = AccountAuthStdScene$SignOut.this.getActivity();
            // In mandatory mode only this scene ends and the activity stays open; otherwise the
            // activity finishes.
            if (AccountAuthStdScene$SignOut.this.operation == AccountAuthConnection$RequestUnregisterOperation.UNREGISTER_MANDATORILY) {
                AccountAuthStdScene$SignOut.this.finishScene();
            } else {
                activity.finish();
            }
        }

        @Override
        public final void onResult(boolean noPressed) {
            AccountAuthActivity activity = AccountAuthStdScene$SignOut.this.getActivity();
            AccountAuthConnection connection = AccountAuthStdScene$SignOut.this.getConnection();
            MGAccountManager accountManager = activity.accountManager;
            // A false flag sends the request; a true flag leaves the same way as onCancel.
            if (!noPressed) {
                activity.showProgressMessage(activity.getResources().getString(R.string.signout_progress_signout));
                connection.sendRequestUnregister(accountManager.getStoredAccountName(), accountManager.getAccountName(),
                        AccountAuthStdScene$SignOut.this.did, AccountAuthStdScene$SignOut.this.connectionListener,
                        AccountAuthStdScene$SignOut.this.operation);
                // Recorded right after sending, so the later deletion scene gets the same
                // credentials the request used.
                AccountAuthStdScene$SignOut.this.sessionParams.add(0, accountManager.getStoredAccountName());
                AccountAuthStdScene$SignOut.this.sessionParams.add(1, accountManager.getAccountName());
            } else if (AccountAuthStdScene$SignOut.this.operation == AccountAuthConnection$RequestUnregisterOperation.UNREGISTER_MANDATORILY) {
                AccountAuthStdScene$SignOut.this.finishScene();
            } else {
                activity.finish();
            }
        }
    };
    protected MGDialogManager$TwinBtnAlertDlgListenerWithCancel postSignOutListener = new MGDialogManager$TwinBtnAlertDlgListenerWithCancel() {
        @Override
        public final void onCancel() {
            AccountAuthStdScene$SignOut.this.getActivity().finish();
        }

        @Override
        public final void onResult(boolean cancelPressed) {
            AccountAuthActivity activity = AccountAuthStdScene$SignOut.this.getActivity();
            // A true flag finishes the activity; a false flag opens the deletion scene with the
            // recorded credentials.
            if(cancelPressed) {
                activity.finish();
            } else {
                activity.dispatchToSceneController(AccountAuthStdScene$AccountUnregistration.class, AccountAuthStdScene$SignOut.this.sessionParams);
            }
        }
    };
    final String did;

    public AccountAuthStdScene$SignOut(AccountAuthActivity activity, Object launchModeObj) {
        super(activity);
        // Any other argument, null and DEFAULT included, keeps the default operation and message.
        if(launchModeObj instanceof AccountAuthStdScene$SignOut$LaunchMode && (AccountAuthStdScene$SignOut$LaunchMode)launchModeObj == AccountAuthStdScene$SignOut$LaunchMode.CONFIRM_SIGNOUT_OTHERAPP) {
            this.operation = AccountAuthConnection$RequestUnregisterOperation.UNREGISTER_MANDATORILY;
            this.messageId = R.string.signout_msg_signout_otherapp;
        }

        // The device id is read once here and reused for every request and session this scene
        // makes.
        this.did = ((PBApplication)activity.getApplication()).getDid();
    }

    @Override
    public void start() {
        AccountAuthActivity activity = this.getActivity();
        Resources resources = activity.getResources();
        String message = resources.getString(this.messageId);
        // The cancel text is passed first and the OK text second.
        String firstButton = activity.getResources().getString(R.string.signin_btn_cancel);
        String secondButton = activity.getResources().getString(R.string.signin_btn_ok);
        activity.showTwinButtonDialog(activity, message, firstButton, secondButton, this.confirmListener);
    }

    protected final void showSignOutDialog(MGDialogManager$TwinBtnAlertDlgListenerWithCancel listener) {
        AccountAuthActivity activity = this.getActivity();
        String message = activity.getResources().getString(R.string.signout_msg_singout_succeeded);
        String firstButton = activity.getResources().getString(R.string.signin_btn_ok);
        String secondButton = activity.getResources().getString(R.string.signout_btn_proceed_unregister);
        activity.showTwinButtonDialogWithCancel(activity, message, firstButton, secondButton, false, listener);
    }
}
