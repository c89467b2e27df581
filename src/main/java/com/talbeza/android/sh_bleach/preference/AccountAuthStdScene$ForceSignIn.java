/*
 * A sign-in scene that insists on signing in. It optionally shows an opening message chosen by the
 * constructor argument and then the form, with registration disabled and the address-change link
 * hidden. Its sign-in button calls the inherited signIn(), which creates a session straight from
 * the typed values, without the AccountAuthConnection$1 request that SignIn.onClick sends. The
 * forgot-password link opens ConfirmPassword. Back does not close the screen; it dispatches
 * SignOut in the other-app confirmation mode.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListenerWithCancel;

public class AccountAuthStdScene$ForceSignIn extends AccountAuthStdScene$SignIn {

    /**
     * String resource shown before the form, or -1 for none; start() treats any value of 0 or
     * below as "show the form directly".
     */
    private int messageId;

    public AccountAuthStdScene$ForceSignIn(AccountAuthActivity activity, Object loginModeObj) {
        super(activity);
        // The need-sign-in message is kept for DEFAULT and for any argument that is not the enum,
        // null included.
        this.messageId = R.string.accountauth_error_need_signin;
        if(loginModeObj instanceof AccountAuthStdScene$ForceSignIn$BegginingMsgType) {
            AccountAuthStdScene$ForceSignIn$BegginingMsgType type = (AccountAuthStdScene$ForceSignIn$BegginingMsgType)loginModeObj;
            if(type == AccountAuthStdScene$ForceSignIn$BegginingMsgType.PASSWORD_MISMATCH) {
                this.messageId = R.string.accountauth_error_not_matched_email_or_password;
            } else if(type == AccountAuthStdScene$ForceSignIn$BegginingMsgType.SIGNIN_DIRECTLY) {
                // Marks "no opening message", so start() goes straight to the form.
                this.messageId = -1;
            }
        }

    }

    /**
     * Builds the form independently of SignIn.start(), without checking for a stored account, so
     * the fields are always editable here.
     */
    protected final void showForm() {
        AccountAuthActivity activity = this.getActivity();
        View view = this.addLayout(R.layout.accountauth_signin);
        TextView title = (TextView)view.findViewById(16908310);
        if(title != null) {
            Resources resources = activity.getResources();
            title.setText(resources.getString(R.string.signin_text_signin));
        }

        EditText emailText = (EditText)view.findViewById(R.id.signin_mail_address);
        EditText passwordText = (EditText)view.findViewById(R.id.signin_password);
        Button button = (Button)view.findViewById(R.id.signin_btn_signin);
        // Both fields travel with the button under separate keys, so onClick can read the address
        // and password from the clicked view.
        button.setTag(R.id.account_auth_tag_edittext_mail, emailText);
        button.setTag(R.id.account_auth_tag_edittext_pin, passwordText);
        button.setOnClickListener(this);
        button = (Button)view.findViewById(R.id.signin_btn_registration);
        // Registration is both disabled and stripped of its listener.
        button.setEnabled(false);
        button.setOnClickListener(null);
        TextView textView = (TextView)view.findViewById(R.id.signin_link_forgot_password);
        textView.setOnClickListener(this);
        textView = (TextView)view.findViewById(R.id.accountauth_title_change_account_email_address);
        textView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View clicked) {
        AccountAuthActivity activity = this.getActivity();
        // Unlike SignIn.onClick, no check is made that this scene is the current handler.
        if(clicked.getId() == R.id.signin_btn_signin) {
            EditText emailText = (EditText)clicked.getTag(R.id.account_auth_tag_edittext_mail);
            EditText passwordText = (EditText)clicked.getTag(R.id.account_auth_tag_edittext_pin);
            String email = emailText.getText().toString();
            String password = passwordText.getText().toString();
            // Both fields must pass: the address through isRequiredFieldFilled and the password
            // through isSecondFieldFilled.
            if(activity.isRequiredFieldFilled(email) && activity.isSecondFieldFilled(password)) {
                activity.hideKeyboard(clicked);
                String message = activity.getResources().getString(R.string.signin_progress_authenticating);
                activity.showProgressMessage(message);
                // STAY_ACTIVITY makes an authentication failure dialog leave the activity open for
                // another try; a successful sign-in still shows its message with EXIT_ACTIVITY
                // inside signIn().
                AccountAuthStdScene$DialogResultBehavior behavior = AccountAuthStdScene$DialogResultBehavior.STAY_ACTIVITY;
                this.signIn(email, password, behavior);
                return;
            }
        } else {
            if(clicked.getId() == R.id.signin_link_forgot_password) {
                Class sceneClass = AccountAuthStdScene$ConfirmPassword.class;
                activity.dispatchToSceneController(sceneClass, (Object)null);
            }

        }
    }

    @Override
    public final boolean onKeyEvent(KeyEvent event) {
        switch(event.getKeyCode()) {
            // CONFIRM_SIGNOUT_OTHERAPP makes SignOut use the UNREGISTER_MANDATORILY operation and
            // its other-app message.
            case KeyEvent.KEYCODE_BACK:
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
        // With a positive messageId, the form appears only after the message dialog is confirmed
        // or cancelled.
        if(this.messageId <= 0) {
            this.showForm();
        } else {
            activity.showMessageById(this.messageId, new MGDialogManager$SingleBtnAlertDlgListenerWithCancel() {
                @Override
                public final void onConfirm() {
                    AccountAuthStdScene$ForceSignIn.this.showForm();
                }

                @Override
                public final void onCancel() {
                    // Cancelling behaves like confirming, so the form is shown either way.
                    this.onConfirm();
                }
            });
        }
    }
}
