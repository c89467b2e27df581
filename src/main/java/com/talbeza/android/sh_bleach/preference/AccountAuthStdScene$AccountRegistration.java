/*
 * Builds the account registration form and sends the typed email address, together with the chosen
 * gender code and optional birth date, as one request through the shared AccountAuthConnection.
 * start() inflates the layout and routes every control to onClick. onClick either submits the
 * request or opens a date or list dialog, and the callbacks of those dialogs store the user's
 * choice in genderIndex, genderCode and birthDate for the next submit. A request starts only when
 * the connection reports its previous task finished. The server reply arrives in onResult, which
 * dismisses the progress dialog and picks a message by result code.
 */
package com.talbeza.android.sh_bleach.preference;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListenerWithCancel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Registration scene. It sends the entered address as request AccountAuthConnection$2 and handles
 * the result. The birth date and gender pickers keep their choices in fields, which go with the
 * address.
 */
public class AccountAuthStdScene$AccountRegistration extends AccountAuthSceneHandler implements
        View.OnClickListener, AccountAuthConnection$ConnectionResultListener {

    /**
     * Labels for the gender list dialog: index 0 is the man string and index 1 the woman string,
     * matching the codes "0" and "1" that the dialog's second listener assigns.
     */
    final CharSequence[] genderOptions;
    /**
     * Row currently selected in the gender list. Each tap updates it, but genderCode and the
     * on-screen label change only when the second dialog listener reads it.
     */
    int genderIndex;
    /**
     * Sent under key 7 on every submit, so "0" goes to the server even when the user never opened
     * the gender dialog.
     */
    String genderCode = "0";
    /**
     * Stays null until a date is picked. While it is null, the request carries no key 8 and the
     * picker opens at the current date.
     */
    Date birthDate;

    public AccountAuthStdScene$AccountRegistration(AccountAuthActivity activity) {
        super(activity);
        this.genderOptions = new CharSequence[] { activity.getString(R.string.signin_text_sex_man), activity.getString(R.string.signin_text_sex_woman)};
        // Starts the list selection at the entry for the initial gender code, which is index 0.
        this.genderIndex = this.genderCode == "0"?0:1;
    }

    @Override
    public final void start() {
        final AccountAuthActivity activity = this.getActivity();
        View view = this.addLayout(R.layout.accountauth_registration);
        // The title view is optional in the layout, so it is only set when found.
        TextView title = (TextView)view.findViewById(16908310);
        if(title != null) {
            Resources resources = activity.getResources();
            title.setText(resources.getString(R.string.signin_text_registration));
        }

        EditText emailText = (EditText)view.findViewById(R.id.signin_edittext_mail_address);
        Button registerButton = (Button)view.findViewById(R.id.signin_btn_send_mail);
        // The input field is stored as a keyed tag on the button, so onClick can read the typed
        // text from the clicked view alone.
        registerButton.setTag(R.id.account_auth_tag_edittext_mail, emailText);
        registerButton.setOnClickListener(this);
        // The birthday and gender rows share onClick with the send button, which tells them apart
        // by view id.
        view.findViewById(R.id.signin_birthday).setOnClickListener(this);
        view.findViewById(R.id.signin_sex).setOnClickListener(this);
        TextView linkView = (TextView)view.findViewById(R.id.signin_link_privacy_policy);
        // The privacy link is optional in the layout. When it is present, it is made visible and
        // opens the policy page in SettingWebViewActivity.
        if(linkView != null) {
            linkView.setVisibility(View.VISIBLE);
            // タッチされたら WebView 画面を開く
            linkView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View touched, MotionEvent event) {
                    AccountAuthActivity current = AccountAuthStdScene$AccountRegistration.this.getActivity();
                    Intent intent = new Intent(current, SettingWebViewActivity.class);
                    Resources resources = current.getResources();
                    // The "data" extra carries the policy URL and the "title" extra carries the
                    // page title, both read from string resources.
                    intent.putExtra("data", resources.getString(R.string.setting_privacy_policy_url));
                    intent.putExtra("title", current.getResources().getString(R.string.setting_privacy_policy));
                    // With FLAG_ACTIVITY_SINGLE_TOP, a SettingWebViewActivity
                    // already on top is reused instead of being stacked again.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    current.startActivity(intent);
                    // Returning false leaves the touch unconsumed. Every touch event of a gesture
                    // reaches this listener and calls startActivity.
                    return false;
                }
            });
        }

    }

    @Override
    public void onClick(View clicked) {
        AccountAuthActivity activity = this.getActivity();
        switch(clicked.getId()) {
            case R.id.signin_btn_send_mail: {
                EditText emailText = (EditText)clicked.getTag(R.id.account_auth_tag_edittext_mail);
                String email = emailText.getText().toString();
                // When validation fails, nothing is sent and no progress message appears.
                if(activity.isRequiredFieldFilled(email)) {
                    activity.hideKeyboard(clicked);
                    String message = activity.getResources().getString(R.string.signin_progress_create_account);
                    // The progress message stays up until onResult dismisses it.
                    activity.showProgressMessage(message);
                    AccountAuthConnection connection = this.getConnection();
                    if (email == null || this == null) {
                        new NullPointerException("AccountAuthConnection: sendRequestCreate():There is null argument");
                    }
                    // A connection runs one task at a time. While one is running, the request is
                    // refused through notifyTaskInProgress and the break skips building the
                    // parameters.
                    if (!connection.isTaskFinished()) {
                        AccountAuthConnection.notifyTaskInProgress(this);
                        break;
                    }
                    AccountAuthConnection$2 request = new AccountAuthConnection$2(connection);
                    HashMap params = new HashMap<>();
                    // Key 0 carries the address and key 4 the literal "true". The Integer keys
                    // come from autoboxing into the raw HashMap.
                    params.put(0, email);
                    params.put(4, "true");
                    // Key 7 holds the gender code and key 8 the birth date, once one was chosen.
                    params.put(7, this.genderCode);
                    if (this.birthDate != null) {
                        // Sent in yyyy-MM-dd form, so 7 March 1990 becomes "1990-03-07".
                        params.put(8, new SimpleDateFormat("yyyy-MM-dd").format(this.birthDate));
                    }
                    // The running task is kept in connection.currentTask.
                    connection.currentTask = new AccountAuthConnection$AccountAuthConnTask(connection).start(request, this, params);
                }
                break;
            }
            case R.id.signin_birthday:
                // The picker opens at the previously chosen date, or at today when none was chosen
                // yet.
                activity.showDatePicker(activity.getString(R.string.signin_text_birthday), this.birthDate != null ? this.birthDate : new Date(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
                        Calendar date = Calendar.getInstance();
                        // Calendar.getInstance() starts at the current moment, and set() replaces
                        // only year, month and day, so birthDate keeps today's time of day.
                        // monthOfYear is zero-based, as both DatePicker and Calendar use it.
                        date.set(year, monthOfYear, dayOfMonth);
                        AccountAuthStdScene$AccountRegistration.this.birthDate = date.getTime();
                        // The label is looked up on the activity's current top view, not on the
                        // view captured in start().
                        TextView birthView = (TextView) AccountAuthStdScene$AccountRegistration.this.getActivity().getTopView().findViewById(R.id.signin_text_input_birthday);
                        // With three y letters, SimpleDateFormat prints the full year without
                        // padding month or day, so 7 March 1990 shows as "1990/3/7".
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyy/M/d");
                        birthView.setText(dateFormat.format(AccountAuthStdScene$AccountRegistration.this.birthDate));
                    }
                });
                break;
            case R.id.signin_sex:
                activity.hideKeyboard(clicked);
                // The first listener only records the tapped row. The second listener turns that
                // row into genderCode and the label text, then closes the dialog.
                activity.showListDialog(activity.getString(R.string.signin_text_sex), this.genderOptions, this.genderIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountAuthStdScene$AccountRegistration.this.genderIndex = which;
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TextView genderView = (TextView)AccountAuthStdScene$AccountRegistration.this.getActivity().getTopView().findViewById(R.id.signin_text_input_sex);
                        // Index 0 maps to "0" and index 1 to "1". Any other index leaves both the
                        // code and the label unchanged.
                        switch(AccountAuthStdScene$AccountRegistration.this.genderIndex) {
                            case 0:
                                AccountAuthStdScene$AccountRegistration.this.genderCode = "0";
                                genderView.setText(AccountAuthStdScene$AccountRegistration.this.genderOptions[AccountAuthStdScene$AccountRegistration.this.genderIndex]);
                                break;
                            case 1:
                                AccountAuthStdScene$AccountRegistration.this.genderCode = "1";
                                genderView.setText(AccountAuthStdScene$AccountRegistration.this.genderOptions[AccountAuthStdScene$AccountRegistration.this.genderIndex]);
                                break;
                            default:
                                break;
                        }

                        dialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public final void onResult(String accountId, int result, Object o) {
        AccountAuthActivity activity = this.getActivity();
        activity.dismissProgressDialog();
        // Results -106 and -105 show the mail-sending failure text. Result 101 shows the done
        // message, whose dismissal leaves the screen. Every other code goes to showError and keeps
        // the activity open.
        switch(result) {
            case -106:
            case -105:
                activity.showMessageById(R.string.accountauth_error_failed_to_send_mail, null);
                return;
            case 101:
                activity.showMessageById(R.string.accountauth_done_sending_email, new MGDialogManager$SingleBtnAlertDlgListenerWithCancel() {
                    // 戻るキー操作を送って前の画面へ戻る
                    @Override
                    public final void onConfirm() {
                        // A down event followed by an up event is dispatched, forming one complete
                        // key press for the activity.
                        KeyEvent downEvent = new KeyEvent(0, 4);
                        AccountAuthStdScene$AccountRegistration.this.getActivity().dispatchKeyEvent(downEvent);
                        KeyEvent upEvent = new KeyEvent(1, 4);
                        AccountAuthStdScene$AccountRegistration.this.getActivity().dispatchKeyEvent(upEvent);
                    }

                    @Override
                    public final void onCancel() {
                        // Cancelling the dialog behaves like confirming, so the screen is left
                        // either way.
                        this.onConfirm();
                    }
                });
                return;
            default:
                AccountAuthStdScene.showError(activity, result, AccountAuthStdScene$DialogResultBehavior.STAY_ACTIVITY);
                return;
        }
    }
}
