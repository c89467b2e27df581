/*
 * The main sign-in scene. start() shows the form; with a stored account it fills and locks it,
 * otherwise it wires the buttons and links to onClick. onClick sends the address and password as
 * request AccountAuthConnection$1, or dispatches to the registration, password or address-change
 * scene. onResult maps the reply: success codes call signIn(), which creates the user session and
 * then locks the form. Result -112 starts the device list fetch and offers the device list scene;
 * other codes show messages. deviceListParams and deviceListExecutor carry that fetch over to
 * RegisteredDeviceList.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListenerWithCancel;
import com.talbeza.android.sh_bleach.common.MGDialogManager$TwinBtnAlertDlgListenerWithCancel;
import com.talbeza.android.sh_bleach.common.NetworkConnection;

import java.util.HashMap;

public class AccountAuthStdScene$SignIn extends AccountAuthSceneHandler implements View.OnClickListener, AccountAuthConnection$ConnectionResultListener {

    /**
     * Key 1 holds the executor, key 2 the account id and key 3 the password, the layout
     * RegisteredDeviceList reads.
     */
    HashMap<Integer, Object> deviceListParams = null;
    /**
     * Set only when onResult receives -112.
     */
    AccountAuthActivity$DeviceListAsyncTaskExecutor deviceListExecutor = null;

    public AccountAuthStdScene$SignIn(AccountAuthActivity activity) {
        super(activity);
        this.deviceListParams = new HashMap<>();
    }

    @Override
    public void start() {
        AccountAuthActivity activity = this.getActivity();
        View view = this.addLayout(R.layout.accountauth_signin);
        TextView title = (TextView)view.findViewById(16908310);
        if(title != null) {
            Resources resources = activity.getResources();
            title.setText(resources.getString(R.string.signin_text_signin));
        }

        EditText emailText = (EditText)view.findViewById(R.id.signin_mail_address);
        EditText passwordText = (EditText)view.findViewById(R.id.signin_password);
        MGAccountManager accountManager = this.getAccountManager();
        // With a stored account, the form is filled and locked, and only the password and
        // address-change links respond. The getAccountName() value goes into the password field.
        // Without one, the sign-in, registration and password controls get listeners.
        if(accountManager.getStoredAccountName() != null) {
            String storedAccount = accountManager.getStoredAccountName();
            String storedPassword = accountManager.getAccountName();
            this.fillAccountFields(storedAccount, storedPassword);
        } else {
            Button button = (Button)view.findViewById(R.id.signin_btn_signin);
            button.setTag(R.id.account_auth_tag_edittext_mail, emailText);
            button.setTag(R.id.account_auth_tag_edittext_pin, passwordText);
            button.setOnClickListener(this);
            button = (Button)view.findViewById(R.id.signin_btn_registration);
            button.setOnClickListener(this);
            TextView textView = (TextView)view.findViewById(R.id.signin_link_forgot_password);
            textView.setOnClickListener(this);
            // The address-change link is hidden while no account is stored.
            textView = (TextView)view.findViewById(R.id.accountauth_title_change_account_email_address);
            textView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View clicked) {
        // サインイン画面が表示中の場合のみ処理する
        if(this.getActivity().sceneController.getCurrentHandler() instanceof AccountAuthStdScene$SignIn) {
            AccountAuthActivity activity = this.getActivity();
            AccountAuthConnection connection = this.getConnection();
            if(clicked.getId() == R.id.signin_btn_signin) {
                EditText emailText = (EditText)clicked.getTag(R.id.account_auth_tag_edittext_mail);
                EditText passwordText = (EditText)clicked.getTag(R.id.account_auth_tag_edittext_pin);
                String email = emailText.getText().toString();
                String password = passwordText.getText().toString();
                // When either field fails validation, nothing is sent and no progress message
                // appears.
                if(activity.isRequiredFieldFilled(email) && activity.isSecondFieldFilled(password)) {
                    activity.hideKeyboard(clicked);
                    String message = activity.getResources().getString(R.string.signin_progress_authenticating);
                    activity.showProgressMessage(message);
                    if (email == null || password == null || this == null) {
                        new NullPointerException("AccountAuthConnection: sendRequestRegister():There is null argument");
                    }
                    // While the connection still runs a task, the request is refused through
                    // notifyTaskInProgress.
                    if (!connection.isTaskFinished()) {
                        AccountAuthConnection.notifyTaskInProgress(this);
                    } else {
                        AccountAuthConnection$1 request = new AccountAuthConnection$1(connection);
                        HashMap params = new HashMap<>();
                        // Key 0 carries the address and key 1 the password.
                        params.put(0, email);
                        params.put(1, password);
                        connection.currentTask = new AccountAuthConnection$AccountAuthConnTask(connection).start(request, this, params);
                    }
                }
            } else if(clicked.getId() == R.id.signin_btn_registration) {
                Class sceneClass = AccountAuthStdScene$AccountRegistration.class;
                activity.dispatchToSceneController(sceneClass, (Object)null);
            } else if(clicked.getId() == R.id.signin_link_forgot_password) {
                Class sceneClass = AccountAuthStdScene$ConfirmPassword.class;
                activity.dispatchToSceneController(sceneClass, (Object)null);
            } else if(clicked.getId() == R.id.accountauth_title_change_account_email_address) {
                Class sceneClass = AccountAuthStdScene$ChangeAccountEmailAddress.class;
                activity.dispatchToSceneController(sceneClass, (Object)null);
                return;
            }
        }

    }

    @Override
    public final void onResult(String accountId, int result, Object o) {
        AccountAuthActivity activity = this.getActivity();
        // The reply object is cast for every code, but the default branch does not read it.
        AccountAuthConnection$RegisterResponseData responseData = (AccountAuthConnection$RegisterResponseData)o;
        switch(result) {
            // For -115, the secret field of the reply is passed to showErrorMessage.
            case -115:
                activity.dismissProgressDialog();
                activity.showErrorMessage(responseData.secret, (MGDialogManager$SingleBtnAlertDlgListenerWithCancel)null);
                return;
            case -112: {
                // 登録済みデバイス一覧の取得を開始し、管理画面へ進むか確認する
                this.deviceListExecutor = activity.requestDeviceList(responseData.accountId, responseData.password);
                // Filled before the dialog, so the parameters are ready when the user picks the
                // device list.
                this.deviceListParams.put(1, this.deviceListExecutor);
                this.deviceListParams.put(2, responseData.accountId);
                this.deviceListParams.put(3, responseData.password);
                activity.dismissProgressDialog();
                AccountAuthActivity current = this.getActivity();
                Resources resources = current.getResources();
                // The cancel text is passed first and the unregister-device text second; the
                // listener dispatches only when its flag is false.
                current.showTwinButtonDialog(current, resources.getString(R.string.signout_msg_error_device_registration_limit), resources.getString(R.string.signin_btn_cancel),
                        resources.getString(R.string.signin_btn_unregist_device), new MGDialogManager$TwinBtnAlertDlgListenerWithCancel() {
                            @Override
                            public final void onCancel() {
                            }

                            @Override
                            public final void onResult(boolean noPressed) {
                                AccountAuthActivity dialogActivity = AccountAuthStdScene$SignIn.this.getActivity();
                                if (!noPressed) {
                                    dialogActivity.dispatchToSceneController(AccountAuthStdScene$RegisteredDeviceList.class,
                                            AccountAuthStdScene$SignIn.this.deviceListParams);
                                }
                            }
                        });
                return;
            }
            // Results -110, -109 and 0 go on to create the session with the credentials from the
            // reply. The progress message stays until signIn's callback or the error path
            // dismisses it.
            case -110:
            case -109:
            case 0:
                this.signIn(responseData.accountId, responseData.password, AccountAuthStdScene$DialogResultBehavior.EXIT_ACTIVITY);
                return;
            // Results -108 and -101 show the incomplete-registration message.
            case -108:
            case -101:
                activity.dismissProgressDialog();
                activity.showMessageById(R.string.accountauth_error_not_complete_registration, null);
                return;
            default:
                activity.dismissProgressDialog();
                // Any other code goes to the activity's error dialog with no listener.
                activity.showErrorDialog(result, null);
                return;
        }
    }

    /**
     * Locks the form: both fields are disabled, and the sign-in and registration buttons are
     * disabled and dimmed to alpha 160 of 255 (about 63%). The password link and the address-change
     * link, shown for the signed-in account, stay clickable.
     */
    protected final void fillAccountFields(String accountId, String password) {
        // The fields are looked up on the activity's current top view, so the sign-in layout must
        // be on top when this runs.
        View view = this.getActivity().getTopView();
        EditText editText = (EditText)view.findViewById(R.id.signin_mail_address);
        editText.setText(accountId);
        editText.setFocusable(false);
        editText.setEnabled(false);
        editText = (EditText)view.findViewById(R.id.signin_password);
        editText.setText(password);
        editText.setFocusable(false);
        editText.setEnabled(false);
        Button button = (Button)view.findViewById(R.id.signin_btn_signin);
        button.setText(R.string.signin_text_done_signin);
        button.setEnabled(false);
        // Alpha is set on the background drawable only, so the button text keeps full opacity.
        button.getBackground().setAlpha(160);
        button.setOnClickListener(null);
        button = (Button)view.findViewById(R.id.signin_btn_registration);
        button.getBackground().setAlpha(160);
        button.setEnabled(false);
        button.setOnClickListener(null);
        TextView textView = (TextView)view.findViewById(R.id.signin_link_forgot_password);
        // Routing these links to onClick lets the current-handler check there decide whether they
        // act.
        textView.setOnClickListener(this);
        textView = (TextView)view.findViewById(R.id.accountauth_title_change_account_email_address);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(this);
    }

    /**
     * Connects the network when MGConnectionManager is enabled, then creates the user session. On
     * success it locks the form with the session values and shows a message that finishes the
     * activity; on failure, createUserSession shows the error using behavior.
     */
    protected final void signIn(String accountId, String password, AccountAuthStdScene$DialogResultBehavior behavior) {
        if(accountId == null || password == null) {
            new NullPointerException(AccountAuthStdScene.logTag + "(SignIn)Either account or password may be null.");
        }
        final AccountAuthActivity activity = this.getActivity();
        NetworkConnection networkConnection = activity.networkConnection;
        if(MGConnectionManager.isEnabled()) {
            networkConnection.connect();
        }

        // The success callback dismisses the progress dialog itself; on failure, createUserSession
        // dismisses it.
        AccountAuthStdScene.createUserSession(activity, accountId, password, new AccountAuthStdScene$UserSessionCreateSuccededListener() {
            @Override
            public final void onSessionCreated(String storedEmail, String storedPassword) {
                activity.dismissProgressDialog();
                AccountAuthStdScene$SignIn.this.fillAccountFields(storedEmail, storedPassword);
                AccountAuthStdScene.showMessage(activity, R.string.signin_msg_signin_succeeded, AccountAuthStdScene$DialogResultBehavior.EXIT_ACTIVITY);
            }
        }, behavior);
    }

}
