/*
 * Asks for an account address and sends it as request AccountAuthConnection$5 through the shared
 * connection, then reports by result code whether the mail went out. When an account is stored,
 * start() prefills the field and locks it, so only that address can be sent. onClick reads the
 * field through the button tag and starts the request only when no other task is running.
 */
package com.talbeza.android.sh_bleach.preference;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGAccountManager;

import java.util.HashMap;

public class AccountAuthStdScene$ConfirmPassword extends AccountAuthSceneHandler implements View.OnClickListener, AccountAuthConnection$ConnectionResultListener {

    public AccountAuthStdScene$ConfirmPassword(AccountAuthActivity activity) {
        super(activity);
    }

    @Override
    public final void start() {
        AccountAuthActivity activity = this.getActivity();
        View view = this.addLayout(R.layout.accountauth_confirm_password);
        TextView title = (TextView)view.findViewById(16908310);
        if(title != null) {
            title.setText(activity.getString(R.string.signin_title_confirm_password));
        }

        EditText emailText = (EditText)view.findViewById(R.id.signin_edittext_mail_address);
        MGAccountManager accountManager = this.getAccountManager();
        String email = accountManager.getStoredAccountName();
        // With no stored account, the field stays empty and editable.
        if(email != null) {
            emailText.setText(email);
            // The locked field cannot receive focus or input, yet onClick still reads the
            // prefilled text from it.
            emailText.setFocusable(false);
            emailText.setEnabled(false);
        }

        Button sendButton = (Button)view.findViewById(R.id.signin_btn_send_mail);
        sendButton.setTag(emailText);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View clicked) {
        AccountAuthActivity activity = this.getActivity();
        AccountAuthConnection connection = this.getConnection();
        EditText emailText = (EditText)clicked.getTag();
        String email = emailText.getText().toString();
        if(activity.isRequiredFieldFilled(email)) {
            activity.hideKeyboard(clicked);
            String message = activity.getResources().getString(R.string.signin_progress_create_account);
            activity.showProgressMessage(message);
            if (email == null || this == null) {
                new NullPointerException("AccountAuthConnection: sendRequestQueryPassword(): There is null argument");
            }
            // While the connection still runs a task, the request is refused through
            // notifyTaskInProgress.
            if (!connection.isTaskFinished()) {
                AccountAuthConnection.notifyTaskInProgress(this);
            } else {
                AccountAuthConnection$5 request = new AccountAuthConnection$5(connection);
                HashMap params = new HashMap<>();
                // Key 0 carries the address, the same key the registration and sign-in requests
                // use.
                params.put(0, email);
                connection.currentTask = new AccountAuthConnection$AccountAuthConnTask(connection).start(request, this, params);
            }
        }
    }

    @Override
    public final void onResult(String accountId, int result, Object o) {
        AccountAuthActivity activity = this.getActivity();
        activity.dismissProgressDialog();
        // Results -109 and -105 show the failure text, 0 shows the done text, and any other code
        // goes to showError while the activity stays open.
        switch(result) {
            case -109:
            case -105:
                activity.showMessageById(R.string.accountauth_error_failed_to_send_mail, null);
                break;
            case 0:
                activity.showMessageById(R.string.accountauth_done_sending_email_of_confirm_password, null);
                break;
            default:
                AccountAuthStdScene.showError(activity, result, AccountAuthStdScene$DialogResultBehavior.STAY_ACTIVITY);
        }
    }
}
