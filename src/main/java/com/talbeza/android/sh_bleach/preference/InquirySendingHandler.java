/*
 * A handler that runs the inquiry send as steps chosen by Message.what. 0 shows a confirmation
 * dialog; 1 shows the progress dialog and starts a worker thread that calls sendInquiry; 2 and 3
 * show the success or failure result; 4 re-authenticates and then resends. sendInquiry runs off
 * the UI thread and reports back only by posting a new message to this handler, so every dialog is
 * built in handleMessage. The dialog texts are read once in the constructor and reused as result
 * payloads and as marker values that handleMessage compares against.
 */
package com.talbeza.android.sh_bleach.preference;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGAccountManager$AccountManagerAuthListener;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

class InquirySendingHandler extends Handler {

    final String  okMessage;
    final String  errorMessage;
    final String  loginRequiredMessage;
    final String  upgradeRequiredMessage;
    final String  maintenanceMessage;
    /**
     * Device id read once at construction and sent with each post.
     */
    private       String  token;
    CustomActivity activity;
    /**
     * A single progress dialog for the handler's lifetime: it is shown in step 1 and dismissed in
     * steps 2 and 3.
     */
    ProgressDialog progressDialog;

    /**
     * コンストラクタ
     */
    public InquirySendingHandler(CustomActivity activity) {

        this.activity = activity;
        token = ((PBApplication)activity.getApplication()).getDid();
        String waitMessage = this.activity.getResources().getString(R.string.inquiry_form_dialog_sending_message);
        progressDialog = MGDialogManager.createCancellableProgressDialog(
            this.activity, waitMessage, false, null);

        okMessage = this.activity.getResources().getString(R.string.inquiry_form_dialog_send_complete);
        errorMessage = this.activity.getResources().getString(R.string.inquiry_form_dialog_send_error);
        loginRequiredMessage = this.activity.getResources().getString(R.string.login_required_error);
        // A fixed marker string rather than a resource. It is compared with equals in steps 2 and
        // 3 to choose the app-update dialog.
        upgradeRequiredMessage = "need upgrade";
        maintenanceMessage = this.activity.getResources().getString(R.string.response_error_24);
    }

    /**
     * お問い合わせメッセージ送信処理
     * @param inquiry
     * @return what値(参考)
     */
    public final int sendInquiry(InquiryMessage inquiry) {
        // what starts at 3, the failure step; only a success or a re-auth code changes it. The obj
        // starts as the inquiry itself, so step 4 receives the InquiryMessage it needs to resend.
        int what    = 3;
        Object message = inquiry;
        try {

            MGConnectionManager$MGResponse response;
            response = MGConnectionManager.postDeviceRequest(inquiry.url, inquiry.message, token);
            // A missing response is replaced by an empty one, so parseErrorCode still receives
            // that object's errorCode.
            if (response == null) { response = new MGConnectionManager$MGResponse(); }
            // レスポンスコードに応じたメッセージを渡す
            int error_code = MGConnectionManager.parseErrorCode(response.errorCode);
            // A code of 0 gives what 2 with okMessage. A code of -5 gives what 4 with the original
            // inquiry. The codes -104 and -24, and any other code, keep what 3 but carry different
            // text.
            switch (error_code) {
            case 0:
                message = okMessage; what = 2; break;
            case -5:
                what = 4; break; //アカウント認証(再送用にInquiryMessageを渡す)
            case -104:
                message = loginRequiredMessage; break; // ログインが必要です。
            case -24:
                message = maintenanceMessage; break;
            default:
                message = errorMessage; break;
            }
        } catch (Exception e) {
            String errorMsg = (e.getMessage() != null)? e.getMessage(): new String("Caused err in send()");
            Log.e("PUBLIS", "InquirySendingHandler:"+e.getClass().toString()+" : "+errorMsg);
            message = errorMessage;
        }
        
        // Posting from the worker thread hands the result back to the thread that owns this
        // handler, where handleMessage builds the dialogs.
        this.sendMessage(this.obtainMessage(what, message));
        return what;
    }

    /**
     * ハンドルメッセージ　重複サブミット回避対応, 問い合わせ送信画面を閉じる処理問い合わせ
     * 送信をするメッセージならInquiryMessageを持ち、それ以外は文言を持つ
     */
    @Override
    public void handleMessage(Message msg) {

        // A fresh builder is made per message, so buttons set in one step never leak into another.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return MGDialogManager.shouldPassKeyEvent(keyCode);
            }
        });

        switch (msg.what) {

        case 0:
            // 確認ダイアログの表示で送信ボタンタップ時に
            final InquiryMessage  obj = (InquiryMessage) msg.obj;
            builder.setMessage(R.string.inquiry_form_dialog_confirm_sending);
            builder.setNegativeButton(R.string.inquiry_form_dialog_button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // キャンセルボタンでただダイアログを消す
                    dialog.dismiss();
                }
            });
            
            builder.setPositiveButton(R.string.inquiry_form_dialog_button_send, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming reposts the same InquiryMessage as step 1; cancelling just closes
                    // the dialog.
                    InquirySendingHandler.this.sendMessage(
                        InquirySendingHandler.this.obtainMessage(1,obj));
                    dialog.dismiss();

                }
            });
            
            AlertDialog dialog = builder.show();
            
            MGDialogManager.registerDialog(dialog, activity);
            break;

        case 1: //送信中の処理
            final InquiryMessage obj2 = (InquiryMessage) msg.obj;
            // Checked because step 4 can re-enter step 1 while the dialog from the first attempt
            // is still showing.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            // スレッドを生成し、問い合わせの送信（sendInquiryを実施）
            Thread worker = new Thread(
                new Runnable(){
                @Override
                public void run() {
                    InquirySendingHandler.this.sendInquiry(obj2);
                }
            });

            worker.start();
            break;

        case 2: // 送信成功表示
             // 送信成功の場合、OKボタンを追加
             //ok を押したら戻る処理
            case 3: // 送信失敗表示
            // Steps 2 and 3 share this code; both end the progress dialog and expect a String
            // payload.
            progressDialog.dismiss();
            final String obj3 = (String) msg.obj;
            // 送信成功の場合はOKボタンで問い合わせ送信画面を閉じる
            DialogInterface.OnClickListener listener;
            // On success the close button finishes the form activity; on failure it only closes
            // the dialog, so the user can edit and send again.
            if (msg.what == 2) {
                builder.setMessage(obj3);
                listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      activity.finish();
                    }
                };
            }else {
                builder.setMessage(obj3);
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                        // 失敗の場合はただのOKボタンなので表示するだけ
                        dialog.dismiss();
                    }
                };
            }
            // The marker payloads replace the result dialog: the upgrade marker opens the
            // app-update dialog, the maintenance text opens the maintenance dialog, and any other
            // text gets the builder dialog with the close button.
            if(msg.obj.equals(upgradeRequiredMessage)){
                MGDialogManager.showAppUpdateDialog(activity, null);
            }else if(msg.obj.equals(maintenanceMessage)){
                MGDialogManager.showMaintenanceModeDialog(activity, null);
            }else{
                builder.setPositiveButton(R.string.inquiry_form_dialog_button_close, listener);
                dialog = builder.show();
                MGDialogManager.registerDialog(dialog, activity);
            }

            break;

        // Step 4 queues an authentication request. On result code 0 the same inquiry goes back to
        // step 1. Code -17 maps to the upgrade marker, -24 to the maintenance text, and anything
        // else to errorMessage, all sent as step 3.
        case 4:
            // アカウント認証エラーの場合の再試行処理
            // 再認証
            final InquiryMessage  obj4 = (InquiryMessage) msg.obj;
            ((PBApplication)activity.getApplication()).getAccountManager().enqueueAuthRequest(null, null,
                new MGAccountManager$AccountManagerAuthListener(){

                @Override
                public boolean onAuthError(int deviceResponseCode, String deviceResponseMessage) { return false; }

                @Override
                public final void onAuthResult(boolean isDidChanged, int deviceResponseCode, String deviceResponseMessage) {
                    int error_code = MGConnectionManager.parseErrorCode(deviceResponseMessage);
                    if (error_code == 0) {
                        // 成功の場合     再送信してもう一度送信処理する
                        InquirySendingHandler.this.sendMessage(
                            InquirySendingHandler.this.obtainMessage(1,obj4));
                    } else {
                        String message;
                        if (error_code == -17) {
                            message = upgradeRequiredMessage;
                        }else if(error_code == -24){
                            message = maintenanceMessage;
                        }else {
                            message = errorMessage;
                        }
                        InquirySendingHandler.this.sendMessage(
                            InquirySendingHandler.this.obtainMessage(3, message));
                    }
                }
            });
            break;
        default:
            break;
        }
    }
}
