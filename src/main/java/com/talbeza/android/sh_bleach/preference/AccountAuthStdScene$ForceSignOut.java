/*
 * Skips SignOut's confirmation dialog. start() shows progress, records the account values in
 * sessionParams, and creates a user session for the device id. When the session succeeds, it shows
 * the signed-out dialog with the inherited postSignOutListener, which can pass sessionParams on to
 * AccountUnregistration.
 */
package com.talbeza.android.sh_bleach.preference;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGAccountManager;

public class AccountAuthStdScene$ForceSignOut extends AccountAuthStdScene$SignOut {

    public AccountAuthStdScene$ForceSignOut(AccountAuthActivity activity, Object launchModeObj) {
        super(activity, launchModeObj);
    }

    @Override
    public final void start() {
        final AccountAuthActivity activity = this.getActivity();
        String message = activity.getResources().getString(R.string.signout_progress_signout);
        activity.showProgressMessage(message);
        MGAccountManager accountManager = activity.accountManager;
        // On the fresh list these inserts give [stored account name, getAccountName() value], the
        // order AccountUnregistration reads.
        this.sessionParams.add(0, accountManager.getStoredAccountName());
        this.sessionParams.add(1, accountManager.getAccountName());
        AccountAuthStdScene$UserSessionCreateSuccededListener listener = new AccountAuthStdScene$UserSessionCreateSuccededListener() {
            @Override
            public final void onSessionCreated(String storedEmail, String storedPassword) {
                activity.dismissProgressDialog();
                AccountAuthStdScene$ForceSignOut.this.showSignOutDialog(AccountAuthStdScene$ForceSignOut.this.postSignOutListener);
            }
        };
        AccountAuthStdScene$DialogResultBehavior behavior = AccountAuthStdScene$DialogResultBehavior.EXIT_ACTIVITY;
        // A null account and the device id in the second argument, as in SignOut's success path. A
        // failure shows the error and finishes the activity.
        AccountAuthStdScene.createUserSession(activity, (String)null, this.did, listener, behavior);
    }
}
