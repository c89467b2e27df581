/*
 * An activity that collects a name, an email address and an inquiry message, checks them, and
 * turns them into a URL-encoded form body that is sent to the server. Pressing the send button
 * runs the name, email and message checkers in that order, and the first failure is shown through
 * the shared alert builder. When all checks pass, the button posts a what=0 message holding an
 * InquiryMessage to InquirySendingHandler, which handles confirmation, sending and the result
 * dialogs. onResume refills the email field from the stored account name. onWindowFocusChanged
 * stretches the message box down to just above the send button.
 */
package com.talbeza.android.sh_bleach.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.util.StringUtils;

import java.io.UnsupportedEncodingException;

/**
 * 問い合わせフォーム画面
 */
public class InquiryForm extends CustomActivity {

    /**
     * Created in onCreate as an InquirySendingHandler; the send button hands it a what=0 message,
     * and it drives the rest of the send flow.
     */
    Handler handler;
    /**
     * The endpoint is the base returned by SLIM.serverUrl with a fixed path appended; it travels
     * inside each InquiryMessage, so the handler posts the body here.
     */
    String  inquiryUrl   = com.talbeza.android.sh_bleach.common.SLIM.serverUrl("https://inquiry.example/") + "inquiries/create_with_name_email";
    EditText nameInput, emailInput, messageInput;
    AlertDialog.Builder alertBuilder;
    Button sendButton;
    TextView linkView;
    /**
     * Zero means the message box height has not been measured yet; onWindowFocusChanged computes
     * it once and reuses it afterwards.
     */
    int adjustedHeight = 0;

    /**
     * Builds a form body of key=value pairs joined by "&", with every value passed through
     * StringUtils.urlEncode. The name and email pairs are left out only when null. The send button
     * always passes EditText strings, which are never null, so in that flow both pairs are always
     * present.
     */
    final String createInquiryBody(String userName, String userEmail, String message) {
        StringBuilder body   = new StringBuilder();
        // システム情報　作成
        StringBuilder systemInfo = new StringBuilder();
        // Stays "unknown" when the package lookup below fails, so the app_version field is still
        // sent.
        String appVersion    = new String("unknown");
        String subjectFmt    = this.getResources().getString(R.string.inquiry_form_mail_subject_format);
        String appName       = this.getResources().getString(R.string.inquiry_form_mail_subject_app_name);
        String subject       = null;

        // The format string is required because String.format below uses it; without it there is
        // no subject to build.
        if (subjectFmt == null) {
            throw new RuntimeException("InquiryForm:createInquiryBody(): subject is null");
        }

        try {
            PackageManager packageManager;
            packageManager = getPackageManager();
            // アプリバージョン名を取得
            appVersion = packageManager.getPackageInfo(getPackageName(),
                PackageManager.GET_META_DATA).versionName;


        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to a fixed text when the exception carries no message. The method then
            // continues with the default version.
            String errorMsg = (e.getMessage() != null)? e.getMessage(): "Not found GET_META_DATA";
            // 存在していない場合はなにもしない(固定文言のみ表示)
            Log.e("PUBLIS", "InquiryForm:"+errorMsg);
        }

        // システムバージョンを取得
        // システム情報：プラットフォーム&メーカー(プラットフォーム(Android/iOS)_OSバージョン(OS_Ver.)_メーカー(Built_by)_型番(Model))
        systemInfo.append("Android");
        // Produces, for example, release "13", manufacturer "MAKER" and model "M1" as
        // "Android13(MAKER M1)"; there is no separator between "Android" and the release.
        systemInfo.append(Build.VERSION.RELEASE.toString());
        systemInfo.append("(");
        systemInfo.append(Build.MANUFACTURER);
        systemInfo.append(" ");
        systemInfo.append(Build.MODEL);
        systemInfo.append(")");

        // Fills the app name into the subject format resource, e.g. "%s inquiry" with app name
        // "App" gives "App inquiry".
        subject = String.format(subjectFmt, appName);

        try {
        	
            // Values are encoded before joining, so a message such as "a&b=c" cannot split into
            // extra pairs. The subject and message always come first, and the version fields
            // always come last.
            body.append("inquiry[subject]=")
                .append(StringUtils.urlEncode(subject))
                .append("&inquiry[message]=")
                .append(StringUtils.urlEncode(message));
            if (userName != null) {
                body.append("&inquiry[name]=").append(StringUtils.urlEncode(userName));
            }
            if (userEmail != null) {
                body.append("&inquiry[email]=").append(StringUtils.urlEncode(userEmail));
            }
            body.append("&inquiry[app_version]=")
                .append(StringUtils.urlEncode(appVersion))
                .append("&inquiry[system_version]=")
                .append(StringUtils.urlEncode(systemInfo.toString()));

        } catch (UnsupportedEncodingException e){
            // On failure the pairs appended so far are kept, and that partial body is still
            // returned below.
            String errorMsg = (e.getMessage() != null)? e.getMessage(): "Specified unsupported encoding";
            Log.e("PUBLIS", "InquiryForm:"+errorMsg);
            e.printStackTrace();
        }

        return body.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below; otherwise those lookups find
        // no views.
        setContentView(R.layout.inquiry_form);
        // タイトルの変更
        TextView title = (TextView)findViewById(android.R.id.title);
        // The platform title view may not exist in this window, so it is only renamed when found.
        if(title != null){
            title.setText(this.getResources().getString(R.string.inquiry_form));
        }

        // ハンドラの生成
        handler = new InquirySendingHandler(this);

        nameInput = (EditText) findViewById(R.id.inquiryform_edittext_yourname);
        emailInput = (EditText) findViewById(R.id.inquiryform_edittext_mailaddr);
        messageInput = (EditText) findViewById(R.id.inquiryform_edittext_inquiry);

        // アラートビルダーの生成
        alertBuilder = new AlertDialog.Builder(this);
        // The key listener returns the result of MGDialogManager.shouldPassKeyEvent; returning
        // true consumes the key, so the dialog ignores it.
        alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return MGDialogManager.shouldPassKeyEvent(keyCode);
            }
        });
        // A null listener still closes the dialog when OK is pressed, because AlertDialog buttons
        // dismiss by default.
        alertBuilder.setPositiveButton(R.string.str_button_ok, null);

        //送信ボタンの設定
        sendButton = (Button) findViewById(R.id.inquiryform_button_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Becomes false as soon as one check fails; it decides between showing the error
                // and sending.
                boolean flagtrue = true;

                // The checks are nested in else branches, so only the first failing field's
                // message reaches the alert. For example, an empty name hides a missing message.
                InquiryContentsChecker checker = new InquiryUserNameChecker(nameInput);
                if (checker.getResult() == InquiryContentsChecker$Result.ERROR) {

                    alertBuilder.setMessage(checker.errorMessageId);
                    flagtrue = false;
                } else {
                    InquiryContentsChecker checkermail = new InquiryEmailChecker(emailInput);
                    if (checkermail.getResult() == InquiryContentsChecker$Result.ERROR) {

                        alertBuilder.setMessage(checkermail.errorMessageId);
                        flagtrue = false;
                    } else {
                        InquiryContentsChecker checkermes = new InquirySentenceChecker(messageInput);
                        if (checkermes.getResult() == InquiryContentsChecker$Result.ERROR) {

                            alertBuilder.setMessage(checkermes.errorMessageId);
                            flagtrue = false;
                        }
                    }
                }

                if (!flagtrue) {
                    // The same builder is reused, so its message is whatever the failing check set
                    // just above.
                    AlertDialog dialog = alertBuilder.show();
                    MGDialogManager.registerDialog(dialog, InquiryForm.this);
                } else {
                    String text_name = nameInput.getText().toString();
                    String text_mail = emailInput.getText().toString();
                    String test_message = messageInput.getText().toString();
                    // Builds the body here on the UI thread; the network call happens later,
                    // inside the handler's worker thread.
                    String body = createInquiryBody(text_name, text_mail, test_message);

                    // what=0 asks the handler for a confirmation dialog only; nothing is sent
                    // until the user confirms.
                    handler.sendMessage(handler.obtainMessage(0,
                            new InquiryMessage(inquiryUrl, body)));
                }
            }
        });

        // リンクビューの生成
        linkView = (TextView) findViewById(R.id.inquiryform_tv_link_privacypolicy);
        // Opens the privacy-policy page in SettingWebViewActivity, passing the link resource under
        // "data" and the title resource under "title".
        linkView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                    if (v.getId() == linkView.getId()) {
                        Intent intent = new Intent();
                        intent.setClass(InquiryForm.this, SettingWebViewActivity.class);
                        intent.putExtra("data", InquiryForm.this.getResources().getString(
                                R.string.external_link_3));

                        intent.putExtra("title", InquiryForm.this.getResources().getString(
                                R.string.support_3));
                        // SINGLE_TOP reuses the web view activity if it is already on top instead
                        // of stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        InquiryForm.this.startActivity(intent);
                    }
                // Returning false leaves the touch unconsumed, so the view's normal touch handling
                // still runs.
                return false;
            }
        });

        Window window = getWindow();
        // The keyboard starts hidden, and the window resizes when the keyboard opens, so the send
        // button stays reachable.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onResume() {
        super.onResume();

        MGAccountManager accManager;
        accManager = ((PBApplication)getApplication()).getAccountManager();
        // Runs on every resume, so the email field is overwritten with the stored account name, or
        // cleared when there is none, even after the user has edited it.
        String email = accManager.getStoredAccountName();
        
        // ユーザー情報の追加
        if (email!=null) {
            emailInput.setText(email);
        } else {
            emailInput.setText("");
        }
    }
    
    /**
     * ウィンドウフォーカス状態変更時のコールバック
     * メッセージ入力枠の高さを調整
     * @param hasFocus true　フォーカスを獲得 false 失った
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Measured only while the value is still not positive. For example, a button top of 900
        // and a text top of 300 give 900 - 15 - 300 = 585 pixels. A non-positive result is
        // measured again on the next focus change.
        if (adjustedHeight <= 0) {
            Rect btnRect  = new Rect();
            Rect textRect = new Rect();

            sendButton.getGlobalVisibleRect(btnRect);
            messageInput.getGlobalVisibleRect(textRect);

            adjustedHeight = btnRect.top - 15 - textRect.top;
        }

        // Applied on every focus change, whether focus was gained or lost.
        messageInput.setHeight(adjustedHeight);
    }
}
