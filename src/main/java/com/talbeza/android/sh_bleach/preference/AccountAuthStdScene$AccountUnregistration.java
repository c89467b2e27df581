/*
 * Shows the account deletion notice from a bundled HTML asset and, after a confirmation dialog,
 * sends a deletion request for the account given to the constructor. The argument is a list
 * holding the account id at element 0 and the password at element 1; SignOut passes its
 * sessionParams here. onResult(boolean) receives the dialog choice, and onResult(String, int,
 * Object) receives the server reply. On success, a new user session is created with the device id
 * before a completion message finishes the activity.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListenerWithCancel;
import com.talbeza.android.sh_bleach.common.MGDialogManager$TwinBtnAlertDlgListenerWithCancel;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountAuthStdScene$AccountUnregistration extends AccountAuthSceneHandler implements MGDialogManager$TwinBtnAlertDlgListenerWithCancel, AccountAuthConnection$ConnectionResultListener {

    /**
     * Element 0 is the account id and element 1 the password, as SignOut fills them. The field
     * stays null when the constructor argument is not a list.
     */
    protected ArrayList<String> sessionParams;

    public AccountAuthStdScene$AccountUnregistration(AccountAuthActivity activity, Object argument) {
        super(activity);
        this.sessionParams = null;
        // Any argument that is not an ArrayList is ignored. The cast is unchecked, so element
        // types are not verified here.
        if(argument != null && argument instanceof ArrayList) {
            this.sessionParams = (ArrayList)argument;
        }

    }

    @Override
    public final void start() {
        AccountAuthActivity activity = this.getActivity();
        View view = this.addLayout(R.layout.accountauth_unregistration);
        TextView title = (TextView)view.findViewById(16908310);
        if(title != null) {
            Resources resources = activity.getResources();
            title.setText(resources.getString(R.string.signout_text_unregister));
        }

        WebView noticeView = (WebView)view.findViewById(R.id.unsubscribeinfo_webview);
        Resources resources = activity.getResources();
        // The asset file name comes from a string resource, so each locale can point at its own
        // page under the app's assets folder.
        StringBuilder url = (new StringBuilder("file:///android_asset/")).append(resources.getString(R.string.signout_file_unregistration_description));
        noticeView.loadUrl(url.toString());
        Button unregisterButton = (Button)view.findViewById(R.id.signout_btn_unregister);
        unregisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                AccountAuthStdScene$AccountUnregistration.this.showUnregisterDialog();
            }
        });
    }

    protected final void showUnregisterDialog() {
        AccountAuthActivity activity = this.getActivity();
        Resources resources = activity.getResources();
        // This scene itself listens to the dialog. The OK text is passed first and the cancel text
        // second.
        activity.showTwinButtonDialog(activity, resources.getString(R.string.signout_msg_unregister_confirmation), resources.getString(R.string.signin_btn_ok), resources.getString(R.string.signin_btn_cancel), this);
    }

    @Override
    public final void onResult(boolean yesPressed) {
        AccountAuthActivity activity = this.getActivity();
        AccountAuthConnection connection = this.getConnection();
        if(yesPressed) {
            String message = activity.getResources().getString(R.string.signin_progress_create_account);
            activity.showProgressMessage(message);
            if(this.sessionParams != null) {
                // SignOut stores the stored account name at index 0 and the getAccountName() value
                // at index 1.
                String accountId = this.sessionParams.get(0);
                String password = this.sessionParams.get(1);
                if (this == null) {
                    new NullPointerException("AccountAuthConnection: sendRequestDestroy():listener is null");
                }
                // When either value is missing, notifyRequestFailed reports the failure back to
                // this listener instead of sending a request.
                if (accountId != null && password != null) {
                    if (!connection.isTaskFinished()) {
                        AccountAuthConnection.notifyTaskInProgress(this);
                    } else {
                        AccountAuthConnection$4 request = new AccountAuthConnection$4(connection);
                        HashMap params = new HashMap<>();
                        // Key 1 carries the password and key 0 the account id, the same keys the
                        // sign-in request uses.
                        params.put(1, password);
                        params.put(0, accountId);
                        connection.currentTask = new AccountAuthConnection$AccountAuthConnTask(connection).start(request, this, params);
                    }
                } else {
                    AccountAuthConnection.notifyRequestFailed(this);
                }
            }
        }

    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final boolean onKeyEvent(KeyEvent event) {
        switch(event.getKeyCode()) {
            // Back finishes the whole activity rather than returning to an earlier scene.
            case KeyEvent.KEYCODE_BACK:
                AccountAuthActivity activity = this.getActivity();
                activity.finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    public final void onResult(String accountId, int result, Object o) {
        final AccountAuthActivity activity = this.getActivity();
        String did = ((PBApplication) activity.getApplication()).getDid();
        switch(result) {
            // For -118 and -117, accountId is passed to showErrorMessage, and either button of
            // that dialog finishes the activity.
            case -118:
            case -117:
                activity.showErrorMessage(accountId, new MGDialogManager$SingleBtnAlertDlgListenerWithCancel() {
                    @Override
                    public final void onConfirm() {
                        activity.finish();
                    }

                    @Override
                    public final void onCancel() {
                        activity.finish();
                    }
                });
                return;
            // Both -110 and 0 count as success. The session is recreated with a null account and
            // the device id in the second argument, and its callback shows the completion message
            // with EXIT_ACTIVITY.
            case -110:
            case 0:
                AccountAuthStdScene$UserSessionCreateSuccededListener listener = new AccountAuthStdScene$UserSessionCreateSuccededListener() {
                    @Override
                    public final void onSessionCreated(String storedEmail, String storedPassword) {
                        // 削除完了メッセージ
                        activity.dismissProgressDialog();
                        AccountAuthStdScene.showMessage(activity, R.string.signout_msg_unregister_complete, AccountAuthStdScene$DialogResultBehavior.EXIT_ACTIVITY);
                    }
                };
                AccountAuthStdScene.createUserSession(activity, null, did, listener, AccountAuthStdScene$DialogResultBehavior.EXIT_ACTIVITY);
                return;
            default:
                activity.dismissProgressDialog();
                // Any other code shows the error and finishes the activity when the dialog closes.
                AccountAuthStdScene.showError(activity, result, AccountAuthStdScene$DialogResultBehavior.EXIT_ACTIVITY);
                return;
        }
    }
}
