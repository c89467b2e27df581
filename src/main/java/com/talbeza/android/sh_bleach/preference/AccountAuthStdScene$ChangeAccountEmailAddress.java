/*
 * Shows the stored account address next to a field for a new one, and sends the new address as a
 * change request through the shared AccountAuthConnection. start() fills in the current address
 * and attaches the input field to the button as its tag. onClick validates the text and starts
 * request AccountAuthConnection$6 unless another task is running. onResult dismisses the progress
 * dialog and picks a message by result code.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGAccountManager;

import java.util.HashMap;

public class AccountAuthStdScene$ChangeAccountEmailAddress extends AccountAuthSceneHandler implements View.OnClickListener, AccountAuthConnection$ConnectionResultListener {

    public AccountAuthStdScene$ChangeAccountEmailAddress(AccountAuthActivity activity) {
        super(activity);
    }

    @Override
    public final void start() {
        AccountAuthActivity activity = this.getActivity();
        View view = this.addLayout(R.layout.accountauth_change_email);
        TextView title = (TextView)view.findViewById(16908310);
        if(title != null) {
            title.setText(activity.getString(R.string.accountauth_title_change_account_email_address));
        }

        TextView currentEmailView = (TextView)view.findViewById(R.id.accountauth_text_change_account_mail_address);
        MGAccountManager accountManager = this.getAccountManager();
        String email = accountManager.getStoredAccountName();
        Resources resources = activity.getResources();
        String format = resources.getString(R.string.accountauth_text_change_account_mail_address);
        Object[] formatArgs = new Object[]{email};
        String text = String.format(format, formatArgs);
        currentEmailView.setText(text);
        EditText inputEmail = (EditText)view.findViewById(R.id.signin_edittext_mail_address);
        Button changeButton = (Button)view.findViewById(R.id.accountauth_btn_send_mail);
        // Stored as an unkeyed tag, which onClick reads back with getTag().
        changeButton.setTag(inputEmail);
        changeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View clicked) {
        AccountAuthActivity activity = this.getActivity();
        AccountAuthConnection connection = this.getConnection();
        EditText emailText = (EditText)clicked.getTag();
        String newEmail = emailText.getText().toString();
        // When validation fails, nothing is sent and no progress message appears.
        if(activity.isRequiredFieldFilled(newEmail)) {
            activity.hideKeyboard(clicked);
            String message = activity.getResources().getString(R.string.signin_progress_create_account);
            activity.showProgressMessage(message);
            if (newEmail == null || this == null) {
                new NullPointerException("AccountAuthConnection: sendRequestChangeAccountEmailAddress(): There is null argument");
            }
            // While the connection still runs a task, the request is refused through
            // notifyTaskInProgress.
            if (!connection.isTaskFinished()) {
                AccountAuthConnection.notifyTaskInProgress(this);
            } else {
                AccountAuthConnection$6 request = new AccountAuthConnection$6(connection);
                HashMap params = new HashMap<>();
                // Key 10 carries the new address; this scene does not add the account id.
                params.put(10, newEmail);
                connection.currentTask = new AccountAuthConnection$AccountAuthConnTask(connection).start(request, this, params);
            }
        }
    }

    @Override
    public final void onResult(String accountId, int result, Object o) {
        AccountAuthActivity activity = this.getActivity();
        activity.dismissProgressDialog();
        // The progress dialog is dismissed before every branch. Results -110, -108 and -102 show
        // the failure text, 0 shows the done text, and any other code goes to showError while the
        // activity stays open.
        switch(result) {
            case -110:
            case -108:
            case -102:
                activity.showMessageById(R.string.accountauth_error_failed_to_send_mail, null);
                return;
            case 0:
                activity.showMessageById(R.string.accountauth_done_sending_email_of_change_account, null);
                return;
            default:
                AccountAuthStdScene.showError(activity, result, AccountAuthStdScene$DialogResultBehavior.STAY_ACTIVITY);
                return;
        }
    }
}
