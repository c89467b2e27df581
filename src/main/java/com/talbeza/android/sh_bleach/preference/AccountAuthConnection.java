/*
 * Manages account-server requests for one session. It holds the session ID, account manager and
 * endpoint URLs, builds form-encoded request strings, posts them and maps server error codes to
 * numeric statuses. Only one request runs at a time, tracked in currentTask, and a caller that
 * finds it unfinished gets status -998. Each request is an executor run by an AccountAuthConnTask.
 * A -5 status calls recreateUserSession through the account manager, whose result returns to the
 * executor via $11 and may restart the task.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.common.NativeMethods;
import com.talbeza.android.sh_bleach.common.SLIM;
import com.talbeza.android.sh_bleach.util.GeneralWebApiParamCreater;
import com.talbeza.android.util.MDUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AccountAuthConnection {
    private final Context context;
    /**
     * Sent with every request. In account creation it is also the first part of the RC4 key for
     * the returned secret.
     */
    final String sessionId;
    final MGAccountManager accountManager;
    private final String logTag = "AccountAuthConnection: ";
    private final String defaultErrorMessage;
    /**
     * The task last started or restarted. isTaskFinished reads it to refuse overlapping requests,
     * and executors overwrite it when they restart a task.
     */
    AccountAuthConnection$AccountAuthConnTask currentTask = null;

    /**
     * Each URL is built once per instance from its path by SLIM.getStoreUrl.
     */
    final String URL_REGISTER = SLIM.getStoreUrl("accounts/register");
    final String URL_CREATE = SLIM.getStoreUrl("accounts/create");
    final String URL_ACTIVATE = SLIM.getStoreUrl("activate");
    final String URL_DESTROY = SLIM.getStoreUrl("accounts/destroy");
    final String URL_PASSWORD_RESET = SLIM.getStoreUrl("password_resets/create");
    final String URL_EMAIL_RESET = SLIM.getStoreUrl("v1/email_reset/create");
    final String URL_DEVICE_REGISTERED = SLIM
            .getStoreUrl("accounts/device_registered");
    final String URL_LIST_DEVICES = SLIM.getStoreUrl("accounts/list_devices");
    final String URL_UNREGISTER = SLIM.getStoreUrl("accounts/unregister");
    final String URL_UPDATE = SLIM.getStoreUrl("accounts/update");

    private static final int FLAG_BIT1 = (1 << 0);
    private static final int FLAG_BIT2 = (1 << 1);
    private static final int FLAG_BIT4 = (1 << 2);
    private static final int FLAG_BIT8 = (1 << 3);
    private static final int FLAG_BIT64 = (1 << 6);
    private static final int FLAG_BIT128 = (1 << 7);
    private static final int FLAG_BIT256 = (1 << 8);

    /**
     * Keys of the request parameter map read by buildRequestParams. KEY_SESSION holds the account
     * ID, not the session ID.
     */
    private static final int KEY_SESSION = 0;
    private static final int KEY_PASSWORD = 1;
    private static final int KEY_PIN2 = 2;
    private static final int KEY_TARGET_DID = 3;
    private static final int KEY_SEND_MAIL = 4;
    private static final int KEY_PATH = 5;
    private static final int KEY_AUTH_TOKEN = 6;
    private static final int KEY_SEX = 7;
    private static final int KEY_BIRTHDAY = 8;
    private static final int KEY_RECEIVE_EMAIL = 9;
    private static final int KEY_NEW_EMAIL = 10;

    /**
     * @param errorcode
     * @param path
     * @return statusCode
     */
    public static int convertErrorCode(String errorcode, String path) {
        int statusCode;
        // A null code goes straight to parseErrorCode, skipping the table and the path check.
        if (errorcode == null) {
            statusCode = MGConnectionManager.parseErrorCode(errorcode);
        } else {
            // 001 はcreate と その他のSessionIDを用いる場合で意味が違うため、場合分け
            if (path.equals(MGConnectionManager.userSessionCreatePath)) {
                // On the session-create path, "001" gives -101 and "110" gives -110. Other codes
                // fall through to the shared table.
                if (errorcode.equals("001")) {
                    return -101;
                } else if (errorcode.equals("110")) {
                    return -110;
                }
            }
            // otherwise
            if (errorcode.equals("001")) {
                // Elsewhere "001" gives 101, the only positive result in the table. For example,
                // "105" gives -106 and "601" gives -115.
                statusCode = 101;
            } else if (errorcode.equals("011")) {
                statusCode = -102;
            } else if (errorcode.equals("100")) {
                statusCode = -103;
            } else if (errorcode.equals("103")) {
                statusCode = -104;
            } else if (errorcode.equals("104")) {
                statusCode = -105;
            } else if (errorcode.equals("105")) {
                statusCode = -106;
            } else if (errorcode.equals("106")) {
                statusCode = -107;
            } else if (errorcode.equals("107")) {
                statusCode = -108;
            } else if (errorcode.equals("108")) {
                statusCode = -109;
            } else if (errorcode.equals("120")) {
                statusCode = -111;
            } else if (errorcode.equals("121")) {
                statusCode = -112;
            } else if (errorcode.equals("122")) {
                statusCode = -113;
            } else if (errorcode.equals("405")) {
                statusCode = -114;
            } else if (errorcode.equals("601")) {
                statusCode = -115;
            } else if (errorcode.equals("602")) {
                statusCode = -116;
            } else if (errorcode.equals("502")) {
                statusCode = -117;
            } else if (errorcode.equals("503")) {
                statusCode = -118;
            } else {
                // Codes not listed, including "110" on other paths, are left to parseErrorCode.
                statusCode = MGConnectionManager.parseErrorCode(errorcode);
            }
        }
        return statusCode;
    }

    /**
     * コンストラクタ
     * 
     * @param sessionId
     * @param accountManager
     */
    public AccountAuthConnection(Context context, String sessionId, MGAccountManager accountManager) {
        this.context = context;
        this.sessionId = sessionId;
        this.accountManager = accountManager;
        // The unknown-error text is loaded once here. It is used when a response body has no
        // readable "default" message.
        this.defaultErrorMessage = context.getResources().getString(
                R.string.pref_account_unknown_error);
    }

    /**
     * リクエストパラメータの文字列を作成する.
     * アカウントIDとパスワードの有無に応じてフラグを追加する.
     */
    private String buildRequestParams(int flags, HashMap<Integer, String> params) {
        StringBuilder builder = new StringBuilder();
        // A present account ID sets bit 0x20 and a present password sets bit 0x10. For example,
        // flags 13 with both present becomes 61 (13 | 32 | 16).
        String accountId = params.get(KEY_SESSION);
        if (accountId != null) {
            flags |= 0x20;
        }
        String password = params.get(KEY_PASSWORD);
        // The base parameters come from GeneralWebApiParamCreater with the fixed strings, the
        // session ID and the credentials. Optional fields are then appended in a fixed order.
        builder.append(GeneralWebApiParamCreater.createParams(password != null ? flags | 0x10 : flags,
                "SHXM03A", "1.0.4", sessionId, password, accountId));
        String newEmail = params.get(KEY_NEW_EMAIL);
        if (newEmail != null) {
            try {
                // Only the new e-mail, PIN2 and target device ID are URL-encoded. sendmail,
                // auth_token, SEX, BIRTHDAY and RECEIVE_EMAIL are appended as given.
                String encodedNewEmail = URLEncoder.encode(newEmail, "UTF-8");
                builder.append("&NEW_EMAIL=").append(encodedNewEmail);
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support. If encoding fails anyway,
                // the field is only logged and left out.
                Log.w("PUBLIS", logTag + "ASYNCTASK_PARAM_NEW_MAIL-" + e.getClass().getName());
            }
        }
        String pin2 = params.get(KEY_PIN2);
        if (pin2 != null) {
            try {
                String encodedPin2 = URLEncoder.encode(pin2, "UTF-8");
                builder.append("&PIN2=").append(encodedPin2);
            } catch (UnsupportedEncodingException e) {
                Log.w("PUBLIS", logTag + "ASYNCTASK_PARAM_PIN2-" + e.getClass().getName());
            }
        }
        String targetDid = params.get(KEY_TARGET_DID);
        if (targetDid != null) {
            try {
                String encodedTargetDid = URLEncoder.encode(targetDid, "UTF-8");
                builder.append("&TARGET_DID=").append(encodedTargetDid);
            } catch (UnsupportedEncodingException e) {
                Log.w("PUBLIS", logTag + "ASYNCTASK_PARAM_TARGETDID-" + e.getClass().getName());
            }
        }
        String sendMail = params.get(KEY_SEND_MAIL);
        if (sendMail != null) {
            builder.append("&sendmail=").append(sendMail);
        }
        String authToken = params.get(KEY_AUTH_TOKEN);
        if (authToken != null) {
            builder.append("&auth_token=").append(authToken);
        }
        String sex = params.get(KEY_SEX);
        if (sex != null) {
            builder.append("&SEX=").append(sex);
        }
        String birthday = params.get(KEY_BIRTHDAY);
        if (birthday != null) {
            builder.append("&BIRTHDAY=").append(birthday);
        }
        String receiveEmail = params.get(KEY_RECEIVE_EMAIL);
        if (receiveEmail != null) {
            builder.append("&RECEIVE_EMAIL=").append(receiveEmail);
        }
        return builder.toString();
    }

    static String createRequestParams(AccountAuthConnection connection, int flags, HashMap params) {
        // These static wrappers let the executor classes reach the private helpers of a given
        // connection.
        return connection.buildRequestParams(flags, params);
    }

    static String readDefaultMessage(AccountAuthConnection connection, byte[] resource) {
        return connection.parseDefaultMessage(resource);
    }

    /**
     * レスポンス本文の JSON から "default" のメッセージを取り出す.
     * 解析できない場合は既定のエラーメッセージを返す.
     */
    private String parseDefaultMessage(byte[] resource) {
        
        // エラーの場合は、レスポンスからメッセージを取得.
        //
        String hookDefaultMessage = null;
        // A null body yields null, not the fallback text.
        if (resource != null) {
            JSONTokener tokener = new JSONTokener(new String(resource));
            try {
                JSONObject message = (JSONObject) tokener.nextValue();
                hookDefaultMessage = message.getString("default");
            } catch (JSONException e) {
                // A malformed body or a missing "default" key gives the resource error text.
                hookDefaultMessage = defaultErrorMessage;
            } finally {
                tokener = null;
            }
        }
        return hookDefaultMessage;
    }

    /**
     * レスポンスにメッセージが含まれるエラーコードかどうか.
     */
    static boolean hasDefaultMessage(int statusCode) {
        // These are server codes "601" and "602" after convertErrorCode.
        return (statusCode == -116) || (statusCode == -115);
    }

    /**
     * POSTリクエストを発行し、エラー情報を変換したレスポンスを返す.
     */
    static MGConnectionManager$MGResponse sendPostRequest(String url, String requestParam) {
        // Posts with the fixed extra arguments false, 0 and 0L.
        MGConnectionManager$MGResponse mgResponse = MGConnectionManager.postRequest(url, requestParam, false, 0, 0L);
        // クライアント内でのエラー情報を統一する
        if (mgResponse == null) {
            // A null result is replaced by an empty response, so callers never get null. Its
            // statusCode then comes from convertErrorCode on a null errorCode.
            mgResponse = new MGConnectionManager$MGResponse();
        }
        // The URL serves as the path here, so the create-path cases apply only when it equals
        // userSessionCreatePath.
        mgResponse.statusCode = convertErrorCode(mgResponse.errorCode, url);
        return mgResponse;
    }

    static void recreateUserSession(AccountAuthConnection connection, AccountAuthConnection$AccountAuthConnTask task) {
        // The stored account name becomes account_id, and getAccountName's result becomes the
        // owner argument.
        connection.recreateUserSession(
                connection.accountManager.getStoredAccountName(),
                connection.accountManager.getAccountName(), task);
    }

    /**
     * unregister AcountAuthRequest for [POST]/accounts/unregister.
     * 
     * @param account_id ：アカウントID
     * @param password ：アカウント登録時のパスワード
     * @param targetDid ：削除対象とするデバイスのデバイス識別子
     * @param listener ：結果通知リスナー
     * @param operation ：処理内容 (0：アカウント削除, 1：デバイス登録解除, 2：デバイス強制登録解除)
     */
    public final void sendRequestUnregister(
            String account_id,
            String password,
            String targetDid,
            AccountAuthConnection$ConnectionResultListener listener,
            AccountAuthConnection$RequestUnregisterOperation operation) {
        if ((targetDid == null) || (listener == null)) {
            new NullPointerException(
                    "AccountAuthConnection: sendRequestUnregister(): There is null argument");
        }
        // Only one task may run at a time. A busy connection answers -998 at once and queues
        // nothing.
        if (!isTaskFinished()) {
            notifyTaskInProgress(listener);
        } else {
            // The executor keeps the operation so that its error handling can decide whether to
            // retry.
            AccountAuthConnection$RequestExector exector = new AccountAuthConnection$9(this, operation);

            // connTaskを生成して実行
            HashMap<Integer, String> params = new HashMap<Integer, String>();
            // Device and account unregistering send the device ID, password and account ID, so
            // buildRequestParams adds both credential bits.
            if ((operation == AccountAuthConnection$RequestUnregisterOperation.UNREGISTER_DEVICE)
                    || (operation == AccountAuthConnection$RequestUnregisterOperation.UNREGISTER_ACCOUNT)) {
                // パスワードが必要
                params.put(KEY_TARGET_DID, targetDid);
                params.put(KEY_PASSWORD, password);
                params.put(KEY_SESSION, account_id);
            } else if (operation == AccountAuthConnection$RequestUnregisterOperation.UNREGISTER_MANDATORILY) {
                // 強制なので、auth_tokenを用いる
                byte[] password_hash = NativeMethods.signSHA1(targetDid.getBytes());

                // Mandatory unregistering sends no account ID or password. Its auth token is the
                // hex string of the signSHA1 result over the device ID bytes.
                if (password_hash == null) {
                    // A null hash ends the call with "L08" and status -1. No task is started and
                    // currentTask is left unchanged.
                    notifyRequestFailed(listener);
                    return;
                }

                String auth_token = MDUtils.toHexString(password_hash);
                params.put(KEY_TARGET_DID, targetDid);
                params.put(KEY_AUTH_TOKEN, auth_token);
            }

            // 通信タスク実行.
            currentTask = (new AccountAuthConnection$AccountAuthConnTask(this)).start(exector, listener, params);
        }
    }

    /**
     * notify that the operation requested not to run because other one is in progress.
     */
    static void notifyTaskInProgress(AccountAuthConnection$ConnectionResultListener listener) {
        // Called on the caller's thread, so the listener runs before the request method returns.
        listener.onResult("-2", -998, null);
    }

    /**
     * notify that the operation is failed.
     */
    static void notifyRequestFailed(AccountAuthConnection$ConnectionResultListener listener) {
        // Used when no request could be built. The listener hears about it directly and no task is
        // involved.
        listener.onResult("L08", -1, null);
    }

    /**
     * 実行中の通信タスクがないかどうか.
     * 
     * @return
     */
    final boolean isTaskFinished() {
        // A task in PENDING or RUNNING status blocks new requests. Only a null or FINISHED task
        // frees the connection.
        if (currentTask == null || currentTask.getStatus() == AsyncTask.Status.FINISHED) {
            return true;
        }
        return false;
    }

    /**
     * SessionID再生成リクエスト. recreate a session id to send a request.
     */
    final void recreateUserSession(final String account_id, final String owner,
            final AccountAuthConnection$AccountAuthConnTask task) {
        if (owner == null) {
            new NullPointerException(
                    "AccountAuthConnection: recreateUserSession():password must be NOT null.");
        }
        // $11 keeps the task and account_id. When authentication completes, it passes the result
        // to that task's executor, with hasAccountId true only if account_id was non-null.
        accountManager.enqueueAuthRequest(
                account_id,
                owner,
                new AccountAuthConnection$11(this, task, account_id));
    }
}
