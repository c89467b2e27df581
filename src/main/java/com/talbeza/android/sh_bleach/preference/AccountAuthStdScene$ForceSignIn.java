package com.talbeza.android.sh_bleach.preference;

import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListenerWithCancel;

/**
 * Sign-in form that can show a message first. Registration is disabled, and back leads to sign-out
 * instead of leaving.
 */
public class AccountAuthStdScene$ForceSignIn extends AccountAuthStdScene$SignIn {

    /**
     * A value of -1 (SIGNIN_DIRECTLY), or anything <= 0, skips the message and shows the form at
     * once. DEFAULT or a non-enum argument keeps the first id.
     */
    private int messageId;

    public AccountAuthStdScene$ForceSignIn(AccountAuthActivity activity, Object loginModeObj) {
        super(activity);
        this.messageId = 2131099847;
        if(loginModeObj instanceof AccountAuthStdScene$ForceSignIn$BegginingMsgType) {
            AccountAuthStdScene$ForceSignIn$BegginingMsgType type = (AccountAuthStdScene$ForceSignIn$BegginingMsgType)loginModeObj;
            if(type == AccountAuthStdScene$ForceSignIn$BegginingMsgType.PASSWORD_MISMATCH) {
                this.messageId = 2131099852;
            } else if(type == AccountAuthStdScene$ForceSignIn$BegginingMsgType.SIGNIN_DIRECTLY) {
                this.messageId = -1;
            }
        }

    }

    protected final void showForm() {
        AccountAuthActivity activity = this.getActivity();
        View view = this.addLayout(2130903046);
        TextView title = (TextView)view.findViewById(16908310);
        if(title != null) {
            Resources resources = activity.getResources();
            title.setText(resources.getString(2131100523));
        }

        EditText emailText = (EditText)view.findViewById(2131427359);
        EditText passwordText = (EditText)view.findViewById(2131427360);
        Button button = (Button)view.findViewById(2131427361);
        button.setTag(2131427329, emailText);
        button.setTag(2131427330, passwordText);
        button.setOnClickListener(this);
        // The registration button is disabled and its listener cleared, so only sign-in and the
        // password link respond.
        button = (Button)view.findViewById(2131427364);
        button.setEnabled(false);
        button.setOnClickListener(null);
        TextView textView = (TextView)view.findViewById(2131427362);
        textView.setOnClickListener(this);
        textView = (TextView)view.findViewById(2131427363);
        // 8 is View.GONE.
        textView.setVisibility(8);
    }

    @Override
    public void onClick(View clicked) {
        AccountAuthActivity activity = this.getActivity();
        if(clicked.getId() == 2131427361) {
            EditText emailText = (EditText)clicked.getTag(2131427329);
            EditText passwordText = (EditText)clicked.getTag(2131427330);
            String email = emailText.getText().toString();
            String password = passwordText.getText().toString();
            // Both fields must pass their checks. Otherwise nothing happens and the form stays.
            if(activity.isRequiredFieldFilled(email) && activity.isSecondFieldFilled(password)) {
                activity.hideKeyboard(clicked);
                String message = activity.getResources().getString(2131100509);
                activity.showProgressMessage(message);
                // With STAY_ACTIVITY, a failed sign-in leaves the form open, except for -103.
                AccountAuthStdScene$DialogResultBehavior behavior = AccountAuthStdScene$DialogResultBehavior.STAY_ACTIVITY;
                this.signIn(email, password, behavior);
                return;
            }
        } else {
            if(clicked.getId() == 2131427362) {
                Class sceneClass = AccountAuthStdScene$ConfirmPassword.class;
                activity.dispatchToSceneController(sceneClass, (Object)null);
            }

        }
    }

    @Override
    public final boolean onKeyEvent(KeyEvent event) {
        switch(event.getKeyCode()) {
            case 4:
                AccountAuthActivity activity = this.getActivity();
                Class sceneClass = AccountAuthStdScene$SignOut.class;
                AccountAuthStdScene$SignOut$LaunchMode launchMode = AccountAuthStdScene$SignOut$LaunchMode.CONFIRM_SIGNOUT_OTHERAPP;
                activity.dispatchToSceneController(sceneClass, launchMode);
                return true;
            default:
                return false;
        }
    }

    @Override
    public final void start() {
        AccountAuthActivity activity = this.getActivity();
        if(this.messageId <= 0) {
            this.showForm();
        } else {
            // The form appears only after the message is closed, by either button or by
            // cancelling.
            activity.showMessageById(this.messageId, new MGDialogManager$SingleBtnAlertDlgListenerWithCancel() {
                @Override
                public final void onConfirm() {
                    AccountAuthStdScene$ForceSignIn.this.showForm();
                }

                @Override
                public final void onCancel() {
                    this.onConfirm();
                }
            });
        }
    }
}
