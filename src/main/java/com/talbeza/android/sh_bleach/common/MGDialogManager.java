/*
 * Builds, shows and tracks the app's alert and progress dialogs. Static show methods wrap caller
 * listeners in small adapter classes, attach the shared key filter, show the dialog and record it
 * in weak maps: dialogContextHashes for dismissDialogsForContext and, for cancelable dialogs,
 * cancelableDialogs for cancelAllDialogs. The app-update and maintenance dialogs are kept to one
 * at a time through weak references plus lists of waiting listeners, which notifyAndClearListeners
 * answers and empties. An instance owns one progress dialog tied to its context. Most show methods
 * return null when show() throws BadTokenException.
 */
package com.talbeza.android.sh_bleach.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.talbeza.android.sh_bleach.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 本体で使用する各種ダイアログの生成・表示を担うクラスです。
 */
public class MGDialogManager {
    private static long lastDialogTime = 0L;
    /** アプリ更新ダイアログの参照です。表示中かどうかのチェックに使用します。 */
    static WeakReference<AlertDialog> singleDialogRef = new WeakReference<AlertDialog>(null);
    /** メンテナンスダイアログの参照です。表示中かどうかのチェックに使用します。 */
    static WeakReference<AlertDialog> maintenanceDialogRef = new WeakReference<AlertDialog>(null);
    /** アプリ更新ダイアログ・メンテナンスダイアログの結果通知を受けるリスナーのリストです。 */
    static final ArrayList<MGDialogManager$SingleBtnAlertDlgListener> singleDialogListeners = new ArrayList<MGDialogManager$SingleBtnAlertDlgListener>();
    static final ArrayList<MGDialogManager$SingleBtnAlertDlgListener> maintenanceDialogListeners = new ArrayList<MGDialogManager$SingleBtnAlertDlgListener>();
    /** 内部で表示されたダイアログを追跡するためのマップです。キャンセル可能なダイアログのみが対象となります。 */
    final static Map<AlertDialog, Void> cancelableDialogs = new WeakHashMap<AlertDialog, Void>();
    /**
     * Holds only the hashCode of the creating context, so no context is kept alive; an entry
     * vanishes once its dialog is collected, and registering a dialog again overwrites its hash.
     */
    private static final Map<Dialog, Integer /* ダイアログが生成された時点のコンテキストのhashCodeの値 */>
        dialogContextHashes = new WeakHashMap<Dialog, Integer>();

    /**
     * Context with which showProgressDialog creates and registers this instance's progress dialog.
     */
    private final Context context;

    public MGDialogManager(final Context context) {
        this.context = context;
    }

    /** エラーコードに応じたダイアログを表示します。 */
    public static AlertDialog showErrorCodeDialog(final Context context, final int errorcode, final MGDialogManager$SingleBtnAlertDlgListener listener) {
        final AlertDialog dialog;

        // Returns null for code 0; for -17 and -24 the returned dialog may be one that was already
        // showing, with the listener only queued on it.
        if (0 == errorcode) {
            // エラーコードが 0 の場合は何もしない
            dialog = null;
        }
        else if (-17 == errorcode) {
            // エラーコードが -17 のときアプリ更新ダイアログを表示
            dialog = showAppUpdateDialog(context, listener);
        }
        else if (-24 == errorcode) {
            dialog = showMaintenanceModeDialog(context, listener);
        }
        else {
            // Maps the code to a message: -50 shares the storage-full text with -13, and an
            // unlisted code such as -99 gets the generic text.
            final String message = context.getString(
                    (-7 == errorcode) ? R.string.ID_ERROR_MSG_SERVER
                    :( (-13 == errorcode || -50 == errorcode) ? R.string.ID_ERROR_MSG_STORAGE_FULL
                    :( (-14 == errorcode) ? R.string.ID_ERROR_MSG_USER_FULL
                    :( (-15 == errorcode) ? R.string.ID_ERROR_MSG_NOT_OWNED
                    :( (-25 == errorcode) ? R.string.ID_ERROR_MSG_WEBVIEWAPP_INVALID
                    :R.string.ID_ERROR_MSG_OTHERS
                    )))));
            // joinMessageAndCode appends the code, so -13 shows the storage-full text followed by
            // (-13); MGDialogManager$21 makes a cancel report onConfirm too.
            dialog = showSingleButtonAlertDialogWithCancel(context, message, Integer.toString(errorcode),
                    context.getString(R.string.ID_COMMON_CLOSE),
                    new MGDialogManager$21(listener));
        }

        return dialog;
    }

    /**
     * アプリの最新への更新を促すダイアログを表示します。
     */
    public static AlertDialog showAppUpdateDialog(Context context, final MGDialogManager$SingleBtnAlertDlgListener listener) {

        /* 既にダイアログが表示されているかどうかチェックする
         * 2箇所から更新版へのアップデートを促すダイアログが表示されることを回避する */
        AlertDialog dialog;

        // A new dialog is needed when the reference is empty or its dialog is no longer showing,
        // for example after a dismiss but before collection.
        boolean isNeedToRegister = (singleDialogRef.get() == null || singleDialogRef.isEnqueued() || !singleDialogRef.get().isShowing());
        if (!isNeedToRegister) {
            // While one update dialog is showing, a further caller is only queued and receives
            // onConfirm when that dialog is answered.
            if (listener != null) {
                singleDialogListeners.add(listener);
            }
            dialog = singleDialogRef.get();
        } else{

            MGDialogManager$SingleBtnAlertDlgListenerWithCancel applistener = new MGDialogManager$24(context);
            // Drops listeners of an earlier dialog that was dismissed without confirm or cancel,
            // so this new dialog does not notify them.
            singleDialogListeners.clear();
            /* ダイアログの生成 */
            dialog = createCancelableAlertDialog(context,
                    null,
                    context.getString(R.string.ID_ERROR_MSG_APP_UPDATE),
                    context.getString(R.string.ID_COMMON_OK),
                    true,
                    applistener);
            // A null result means show() failed; the reference stays as before and the listener is
            // not queued.
            if (dialog == null) {
                dialog = null;
            } else{
                /* ダイアログの登録 */
                registerDialog(dialog, context);
                // Held weakly, so a closed dialog can be collected and the next call then finds
                // the reference empty.
                singleDialogRef = new WeakReference<AlertDialog>(dialog);
                if (listener != null) {
                    singleDialogListeners.add(listener);
                }
            }
        }

        return dialog;
    }

    /**
     * 各種ネットワークエラー時用のエラーコードに応じたダイアログを表示します。
     * @return アラートダイアログ
     */
    public static AlertDialog showConnectionErrorDialog(Context context, ObserverNotificationInfo$NetworkConnectionInfo connectionInfo) {
        AlertDialog dialog = null;
        // Only the maintenance code -24 produces a dialog, with no listener; any other code
        // returns null. connectionInfo is dereferenced without a check.
        if (connectionInfo.errorCode == -24) {
            dialog = showMaintenanceModeDialog(context, null);
        }
        return dialog;
    }

    /**
     * メッセージと単一のボタンをもつアラートダイアログを表示します。(キャンセル可能)
     */
    public static AlertDialog showSingleButtonAlertDialog(Context context, String message,
                                                            String buttonText, final MGDialogManager$SingleBtnAlertDlgListener listener) {
        // Same as showSingleButtonAlertDialogWithTitle with no title.
        return showSingleButtonAlertDialogWithTitle(context, null, message, buttonText, listener);
    }

    /**
     * タイトル、メッセージと単一のボタンをもつアラートダイアログを表示します。(キャンセル可能)
     */
    public static AlertDialog showSingleButtonAlertDialogWithTitle(Context context, String title, String message,
                                                                   String buttonText, final MGDialogManager$SingleBtnAlertDlgListener listener) {
        // MGDialogManager$3 adapts the confirm-only listener, so a cancel by back key or by
        // cancelAllDialogs also reaches onConfirm; the dialog is tracked as cancelable.
        return createCancelableAlertDialog(context, title, message, buttonText, true, new MGDialogManager$3(listener));
    }

    /**
     * メッセージと単一のボタンをもつアラートダイアログを表示します。(キャンセル可能)
     */
    public static AlertDialog showSingleButtonAlertDialogWithCancel( Context context, String message, String errorcode,
                                                                   String buttonText, final MGDialogManager$SingleBtnAlertDlgListenerWithCancel listener) {
        // For example message "Failed" with code "-7" becomes "Failed(-7)"; message must be
        // non-null, as StringBuilder throws NullPointerException for a null String.
        String msg = joinMessageAndCode(message, errorcode);
        return createCancelableAlertDialog(context, null, msg, buttonText, true, listener);

    }

    /**
     * メッセージと3つのボタンをもつアラートダイアログを表示します。
     */
    public static AlertDialog showTripleButtonAlertDialog(Context context, String message,
                                    String positiveButtonText, String neutralButtonText, String negativeButtonText,
                                    final MGDialogManager$TripleBtnAlertDlgListenerWithCancel listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // Each button gets its own adapter; only positive and neutral reach the listener, and
        // every press closes the dialog.
        builder.setPositiveButton(positiveButtonText, new MGDialogManager$12(listener));
        builder.setNeutralButton(neutralButtonText, new MGDialogManager$13(listener));
        builder.setNegativeButton(negativeButtonText, new MGDialogManager$14(listener));
        /* キャンセル不可 */
        builder.setCancelable(false);
        builder.setOnCancelListener(new MGDialogManager$15(listener));
        // Back does not close this dialog, because it is not cancelable, even though the key
        // filter passes the back key through.
        builder.setOnKeyListener(new MGDialogManager$16());

        AlertDialog dialog;
        try {
            dialog = builder.show();
            // Registered for dismissDialogsForContext but not put into cancelableDialogs, so
            // cancelAllDialogs leaves it open.
            registerDialog(dialog, context);
        }
        catch (WindowManager.BadTokenException e) {
            // Thrown when the hosting window is gone, for example a finished Activity; the caller
            // then gets null.
            e.printStackTrace();
            dialog = null;
        }
        return dialog;
    }

    /**
     * Shared builder for one-button dialogs: the button calls onConfirm, a cancel calls onCancel,
     * and the key filter lets back, D-pad and Enter through. isCancelable decides both whether
     * back cancels the dialog and whether cancelAllDialogs tracks it; a null title gives a dialog
     * without a title.
     */
    private static AlertDialog createCancelableAlertDialog(Context context, String title, String message, String buttonText,
                                                     boolean isCancelable, final MGDialogManager$SingleBtnAlertDlgListenerWithCancel listener){
        AlertDialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, new MGDialogManager$4(listener));
        /* キャンセルフラグがあるか否かの判定 フラグが有り実行ができる場合のみキャンセル実行 */
        builder.setCancelable(isCancelable);
        builder.setOnCancelListener(new MGDialogManager$5(listener));
        builder.setOnKeyListener(new MGDialogManager$6());
        /* ダイアログの生成 */
        try {
            // show() both creates and displays the dialog, so tracking and registration happen
            // only for a dialog that actually appeared.
            dialog = builder.show();
            if (isCancelable){
                // The map value is unused; only the weak key matters, so a collected dialog drops
                // out without any cleanup.
                cancelableDialogs.put(dialog, null);
            }
            registerDialog(dialog, context);
        }
        catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
            dialog = null;
        }
        return dialog;
    }

    /**
     * 決定とキャンセルの2つのボタンを持ったアラートダイアログを表示します。
     * @param context このアラートダイアログをホストするActivity
     * @param message メッセージ
     * @param positiveButtonText 決定ボタンのラベル
     * @param negativeButtonText キャンセルボタンのラベル
     * @param listener 決定・キャンセルのいずれかのボタンが押された際に呼び出されるリスナ
     */
    public static AlertDialog showTwinButtonAlertDialog(Context context, String message,
                                                                String positiveButtonText, String negativeButtonText,
                                                                final MGDialogManager$TwinBtnAlertDlgListener listener) {

        // MGDialogManager$7 reports a cancel as onResult(false); the dialog is cancelable and
        // tracked.
        return showTwinButtonAlertDialogWithCancel(
                context,
                message,
                positiveButtonText,
                negativeButtonText,
                true,
                new MGDialogManager$7(listener));
    }

    /**
     * 決定とキャンセルの2つのボタンを持ったアラートダイアログを表示します。
     * @param context このアラートダイアログをホストするActivity
     * @param message メッセージ
     * @param positiveButtonText 決定ボタンのラベル
     * @param negativeButtonText キャンセルボタンのラベル
     * @param isCancelable 自作キャンセルを有効にするかを表す真偽値
     * @param listener 決定・キャンセルのいずれかのボタンが押された際に呼び出されるリスナ
     */
    public static AlertDialog showTwinButtonAlertDialogWithCancel(Context context, String message,
                                                                String positiveButtonText, String negativeButtonText,
                                                                boolean isCancelable,
                                                                MGDialogManager$TwinBtnAlertDlgListenerWithCancel listener) {
        // Tracking follows cancelability here; showTwinButtonAlertDialogFull sets them apart, for
        // example for a cancelable dialog that cancelAllDialogs must leave open.
        final boolean canTrackDialog = isCancelable;
        return showTwinButtonAlertDialogFull(
                context, message, positiveButtonText, negativeButtonText, isCancelable, canTrackDialog, listener);
    }


    /**
     * 決定とキャンセルの2つのボタンを持ったアラートダイアログを表示します。
     * @param context このアラートダイアログをホストするActivity
     * @param message メッセージ
     * @param positiveButtonText 決定ボタンのラベル
     * @param negativeButtonText キャンセルボタンのラベル
     * @param isCancelable 自作キャンセル(戻るキー、ダイアログ外タッチ)を有効にするかを表す真偽値
     * @param canTrackDialog 表示されたダイアログをcancelableDialogsマップで追跡するか否かを表す真偽値
     * @param listener 決定・キャンセルのいずれかのボタンが押された際に呼び出されるリスナ
     */
    public static AlertDialog showTwinButtonAlertDialogFull(
            Context context, String message, String positiveButtonText, String negativeButtonText,
            final boolean isCancelable,
            final boolean canTrackDialog,
            final MGDialogManager$TwinBtnAlertDlgListenerWithCancel listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(message);
        // Positive gives onResult(true), negative onResult(false) and a cancel onCancel, each
        // skipped when the listener is null.
        builder.setPositiveButton(positiveButtonText, new MGDialogManager$8(listener));
        builder.setNegativeButton(negativeButtonText, new MGDialogManager$9(listener));
        builder.setCancelable(isCancelable);
        builder.setOnCancelListener(new MGDialogManager$10(listener));
        builder.setOnKeyListener(new MGDialogManager$11());

        AlertDialog dialog;
        try {
            dialog = builder.show();
            // With isCancelable false and canTrackDialog true, cancelAllDialogs can still cancel a
            // dialog that the back key cannot, because cancel() ignores the cancelable flag.
            if (canTrackDialog) {
                cancelableDialogs.put(dialog, null);
            }
            registerDialog(dialog, context);
        }
        catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
            dialog = null;
        }
        return dialog;
    }

    public static AlertDialog showSingleButtonAlertDialogWithFlag(Context context, String message, String buttonText,
                                                                  boolean isCancelable, MGDialogManager$SingleBtnAlertDlgListenerWithCancel listener) {
        // Like showSingleButtonAlertDialogWithCancel but with the caller's cancel flag and no
        // appended code; a non-cancelable dialog is not tracked by cancelAllDialogs.
        return createCancelableAlertDialog(context, null, message, buttonText, isCancelable, listener);
    }

    /** 単一選択のリストと1つのボタンをもつダイアログを表示します。
     * */
    public static AlertDialog showSingleChoiceDialog(Context context, String title, CharSequence[] items,
                                                     int checkItemNum, String buttonText,
                                                     DialogInterface.OnClickListener changeListener,
                                                     DialogInterface.OnClickListener okListener) {
        AlertDialog dialog = null;
        try {
            AlertDialog.Builder build = new AlertDialog.Builder(context);
            build.setTitle(title);
            build.setPositiveButton(buttonText, okListener);
            // changeListener receives the index of each tapped row and okListener the button
            // press; a checkItemNum of -1 starts with no row selected.
            build.setSingleChoiceItems(items, checkItemNum, changeListener);

            // Not tracked in cancelableDialogs and given no key filter, so every key reaches this
            // dialog.
            dialog = build.create();
            dialog.show();
            registerDialog(dialog, context);
        }
        catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
            dialog = null;
        }

        return dialog;
    }

    /**
     * ダイアログのバックキーを有効にするように設定します。
     * @param dialog 設定するダイアログ
     * @return dialog
     */
    public static Dialog disableBackKey(Dialog dialog) {
        // The installed filter passes back, D-pad and Enter to the dialog and consumes every other
        // key; it replaces any key listener set earlier.
        dialog.setOnKeyListener(new MGDialogManager$23());
        return dialog;
    }

    /**
     * バックキー有効のProgressDialogを作成します。
     * @param context 当該ダイアログを表示させるアクティビティ
     * @return 作成したProgressDialog
     * @see #createCancellableProgressDialog
     */
    @Deprecated
    public static ProgressDialog createProgressDialog(Context context) {
        // Returned unshown; registration happens now, but dismissDialogsForContext only affects it
        // once the caller has shown it.
        ProgressDialog dialog = new ProgressDialog(context);
        disableBackKey(dialog);
        registerDialog(dialog, context);
        return dialog;
    }

    /** キャンセルボタンの有無とキャンセルボタン押下時の対応を指定できるバージョンのcreateProgressDialog。 */
    public static ProgressDialog createCancellableProgressDialog(Context context, String message,
            boolean isCancelable, DialogInterface.OnCancelListener cancelListener) {
        // Like createProgressDialog, the dialog is returned unshown and the caller must call
        // show().
        ProgressDialog progressDialog = new ProgressDialog(context);
        disableBackKey(progressDialog);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(isCancelable);
        progressDialog.setOnCancelListener(cancelListener);
        // Only a cancelable dialog gets a cancel button; its handler calls cancel(), so the button
        // and the back key both end in cancelListener.
        if (isCancelable) {
            progressDialog.setButton2(context.getString(R.string.ID_COMMON_CANCEL), new MGDialogManager$2());
        }
        registerDialog(progressDialog, context);
        return progressDialog;
    }

    /** 別クラスからjoinMessageAndCodeを利用するための窓口です。 */
    static String buildMessageWithCode(String message, String errorcode) {
        return joinMessageAndCode(message, errorcode);
    }

    /**
     * 作成したダイアログとその生成時のコンテキストを紐づけます。
     * 指定ダイアログがshowされていた場合は、コンテキスト関連のダイアログを一括消去できるdismissDialogsForContextメソッドの
     * 対象となります。
     * @param dialog 対象ダイアログ
     * @param context 生成元のコンテキスト
     */
    public static void registerDialog(final Dialog dialog, final Context context) {
        dialogContextHashes.put(dialog, new Integer(context.hashCode()));
    }

    /**
     * ウィンドウサイズを制限します。
     * @param context ウィンドウのサイズ制限をしたいActivity
     * @param window ウィンドウ
     */
    public static void limitWindowWidth(final Context context, final Window window) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        /* デフォルトのディスプレイからWidth,Heightを取得する */
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        final int width = display.getWidth();
        final int height = display.getHeight();

        final float rate = 0.9f;

        // Each branch picks the shorter side, so the width is 90% of it in either orientation:
        // 1280x720 gives (int)(720 × 0.9) = 648; the window height is not changed.
        if (width > height) {
            /* 横向きの場合は高さの9割で設定 */
            final int rateHeigth = (int) (height * rate);
            setWindowWidth(window, rateHeigth);
        }
        else {
            /* 縦向きの場合は幅を9割で設定 */
            final int rateWidth = (int) (width * rate);
            setWindowWidth(window, rateWidth);
        }
    }

    public static void setWindowWidth(final Window window, final int width) {
        WindowManager.LayoutParams params = window.getAttributes();
        // -1 leaves the current width as is, and the attributes are re-applied either way; height
        // and other fields stay untouched.
        if (width != -1) {
            params.width = width;
        }
        /* ウィンドウに幅をセット */
        window.setAttributes(params);
    }

    /** 待機中のリスナーに結果を返し、ダイアログの参照とリスナーの一覧をクリアします。 */
    static void notifyAndClearListeners(WeakReference<AlertDialog> reference,
            ArrayList<MGDialogManager$SingleBtnAlertDlgListener> listeners) {
        // Clearing the reference first marks the dialog as no longer shown for later show calls.
        reference.clear();
        // Listeners are called in the order they were queued, each once per answered dialog.
        for (MGDialogManager$SingleBtnAlertDlgListener listener : listeners) {
            listener.onConfirm();
        }
        // Emptied after the loop, so the next dialog starts with no waiting callers.
        listeners.clear();
    }

    /**
     * ダイアログのキーイベントを処理済みとして扱うかどうかを判定します。
     * @param keyCode キーイベントのコード
     * @return バック・方向・決定・Enterキーの場合はfalse、それ以外はtrue
     */
    public static boolean shouldPassKeyEvent(int keyCode) {
        // A false return leaves the key to the dialog, while true marks it consumed, so a menu or
        // search key pressed over the dialog is swallowed.
        switch (keyCode) {
          case KeyEvent.KEYCODE_BACK:
          case KeyEvent.KEYCODE_DPAD_CENTER:
          case KeyEvent.KEYCODE_DPAD_DOWN:
          case KeyEvent.KEYCODE_DPAD_LEFT:
          case KeyEvent.KEYCODE_DPAD_RIGHT:
          case KeyEvent.KEYCODE_DPAD_UP:
          case KeyEvent.KEYCODE_ENTER:
              return false;
        }
        return true;
    }

    /**
     * Shows the dialog for a download connection error and returns whether one is expected to
     * appear: false for code 0, for a failed update or maintenance dialog and for codes
     * isReportableErrorCode rejects, true otherwise.
     */
    static boolean showDLConnectionErrorDialog(
            Context context,
            int ercd,
            final MGDialogManager$SingleBtnAlertDlgListenerForDLConnectionErrorDlg dlg) {
        boolean ret = true;
        if (0 == ercd) {
            // エラーコードが 0 の場合は何もしない
            ret = false;
        }
        else if (-17 == ercd) {
            // エラーコードが -17 のときアプリ更新ダイアログを表示
            AlertDialog ad = showAppUpdateDialog(context, dlg);
            if (ad == null) {
                ret = false;
            }
        }
        else if (-24 == ercd) {
            // 復旧中モードダイアログを表示
            AlertDialog ad = showMaintenanceModeDialog(context, dlg);
            if (ad == null) {
                ret = false;
            }
        }
        else{
            // -7 and 5 are not reported: no dialog appears and dlg receives no call.
            if (! isReportableErrorCode(ercd)) {
                ret = false;
            }
            else{
                // エラー内容をダイアログで表示
                String message = context.getString(R.string.ID_ERROR_MSG_OTHERS);
                // -15 and -25 have their own texts and any other code the generic one; unlike
                // showErrorCodeDialog, no code is appended.
                if (-15 == ercd) {
                    message = context.getString(R.string.ID_ERROR_MSG_NOT_OWNED);
                }
                else if (-25 == ercd) {
                    message = context.getString(R.string.ID_ERROR_MSG_WEBVIEWAPP_INVALID);
                }
                AlertDialog ad = MGDialogManager.createCancelableAlertDialog(
                        context, null,
                        message,
                        context.getString(R.string.ID_COMMON_OK),
                        true,
                        new MGDialogManager$22(dlg));
                // The result stays true even when showing failed; dlg learns of the failure only
                // through onConnectionError.
                if (ad == null && dlg != null) {
                    // ダイアログの表示に失敗
                    dlg.onConnectionError();
                }
            }
        }

        return ret;
    }

    static boolean isReportableErrorCode(int errorCode) {
        // Only -7 and 5 are filtered out; every other code, 0 included, counts as reportable.
        switch (errorCode) {
            case -7:
            case 5 :
                return false;
        }
        return true;
    }

    /**
     * メンテナンス中であることを示すダイアログを表示します。
     * 既に表示中の場合はダイアログを表示せず、リスナーのみを登録します。
     * @param context メッセージを取得するためのコンテキスト
     * @return 生成されたダイアログ
     */
    public static AlertDialog showMaintenanceModeDialog(Context context, final MGDialogManager$SingleBtnAlertDlgListener listener) {
        AlertDialog dialog;
        // Only the reference is checked, not isShowing, so a dialog that was created but still
        // waits for MGDialogManager$30 to show it also counts as displayed.
        if ( !(maintenanceDialogRef.get() == null || maintenanceDialogRef.isEnqueued()) ) {

            Log.e("PUBLIS", ">>>> MGDialogManager#showMaintenanceModeDialog::skip showing because dialog has already been displayed.");

            /* メンテナンスダイアログが呼び出されている場合はダイアログは表示せず、
             * アラートダイアログに設定されたリスナーのみを呼び出す */
            if (listener != null) {
                maintenanceDialogListeners.add(listener);
            }

            dialog = maintenanceDialogRef.get();
        } else{
            /* ダイアログ未表示の場合ダイアログの表示 */
            /* 待機中のリスナーをクリアする */
            maintenanceDialogListeners.clear();
            // The caller is queued before the dialog exists, so it stays queued even if showing
            // fails, until a later call clears the list.
            if (listener != null) {
                maintenanceDialogListeners.add(listener);
            }
            final String okLabel = context.getString(R.string.ID_COMMON_OK);
            MGDialogManager$SingleBtnAlertDlgListenerWithCancel applistener = new MGDialogManager$25();

            // The stored maintenance response is used once: it is cleared at once, so a later call
            // without a new response shows the fixed text.
            String responseBody = MGConnectionManager.getMaintenanceMessage();
            if (responseBody != null) {
                MGConnectionManager.clearMaintenanceMessage();

                String endOfDocType = responseBody;
                String url = null;

                /* src=の後にある値を抜き出す */
                String srcValue = "<iframe src=";
                // Trace: for a body containing <iframe src="X">, cursor finds the tag, start is
                // the first double quote after it, end the next one, and url becomes X; only the
                // first iframe is used.
                int cursor = endOfDocType.indexOf(srcValue);
                /* ダブルクォーテーションの間にあるURLを取得する */
                if (cursor >= 0) {
                    int start = endOfDocType.indexOf('"', cursor);
                    if (start >= 0) {
                        int end = endOfDocType.indexOf('"', start + 1);
                        if (end >= 0) {
                            url = endOfDocType.substring(start + 1, end);
                        }
                    }
                }
                if (url == null) {
                    /* iframeタグのURLが取得できなかった場合、デフォルトのメンテナンス表示にする */
                    Log.e("PUBLIS", ">>>> MGDialogManager#showMaintenanceModeDialog::show static message because url is null.");

                    String messageFullURL = context.getString(R.string.ID_ERROR_MSG_MAINTENANCE);

                    // Built through the code-appending path, so the text ends with (H503);
                    // MGDialogManager$25 answers the waiting callers on OK or cancel.
                    dialog = showSingleButtonAlertDialogWithCancel(context, messageFullURL, "H503", okLabel, applistener);
                } else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Button, cancel and key handlers match the fixed-text dialog: answering
                    // notifies and clears the waiting callers.
                    builder.setPositiveButton(okLabel, new MGDialogManager$26());

                    builder.setCancelable(true);
                    builder.setOnCancelListener(new MGDialogManager$27());
                    builder.setOnKeyListener(new MGDialogManager$28());

                    // create() without show(): MGDialogManager$30 displays the dialog once the
                    // text arrives, and it is not tracked in cancelableDialogs.
                    dialog = builder.create();
                    registerDialog(dialog, context);
                    /* URLから本文を取得してからダイアログを表示する */
                    new MGDialogManager$30(url, context, dialog).execute(new Void[0]);
                }
            } else {
                Log.e("PUBLIS", ">>>> MGDialogManager#showMaintenanceModeDialog::show static message because reply body is null.");

                String message = context.getString(R.string.ID_ERROR_MSG_MAINTENANCE);

                dialog = showSingleButtonAlertDialogWithCancel(context, message, "H503", okLabel, applistener);
            }
            // A null dialog from a failed show leaves an empty reference, so the next call tries
            // again.
            maintenanceDialogRef = new WeakReference<AlertDialog>(dialog);
        }

        return dialog;
    }

    private static String joinMessageAndCode(String message, String errorcode) {
        StringBuilder sb = new StringBuilder(message);
        sb.append("(");
        sb.append(errorcode);
        sb.append(")");
        return sb.toString();
    }

    /**
     * キャンセル可能なダイアログのうち表示中のものを全てキャンセルします。
     * 処理はメインスレッドで実行されます。
     */
    public static void cancelAllDialogs() {

        // Posting to the main looper lets any thread call this; the cancelling happens later, not
        // before this method returns.
        new Handler(Looper.getMainLooper()).post(new MGDialogManager$29());
    }

    /**
     * 指定コンテキストと紐づいている各種ダイアログのうち、表示中のものを消去します。
     * @param context 表示中ダイアログと関連付けられたコンテキスト
     */
    public static void dismissDialogsForContext(final Context context) {

        final int contextHashCode = context.hashCode();
        // Iterates over a copy of the keys so dismiss callbacks may change the map; dialogs
        // already collected are gone from the weak map.
        for (Dialog dialog: Collections.unmodifiableSet(new HashSet<Dialog>(dialogContextHashes.keySet()))) {
            if (dialog.isShowing() && contextHashCode == dialogContextHashes.get(dialog).intValue()) {
                // dismiss(), not cancel(), so cancel listeners do not run and waiting update or
                // maintenance listeners are not notified.
                dialog.dismiss();
            }
        }
    }

    /* Progress Dialogとその対応を承るフィールド。 */
    private ProgressDialog progressDialog = null;

    /**
     * ProgressDialogを閉じます。指定されたProgress Dialogが無い場合は何も行いません。
     */
    public final void dismissProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            // Clearing the field lets the next showProgressDialog build a fresh dialog.
            this.progressDialog = null;
        }
    }

    /**
     * Progress Dialogを表示します。すでに表示されているときは任意で題名と本文のみ変える事もできます。
     * @param title Progress Dialogの題名
     * @param message Progress Dialogの本文
     * @param replaceExisting 表示中の場合にそのダイアログの題名と本文を置き換えるかどうか
     */
    public final void showProgressDialog(final String title, final String message,
            final boolean replaceExisting) {

        /* すでにProgress Dialogがある場合は、置き換えるかスキップする */
        if (this.progressDialog != null && this.progressDialog.isShowing()) {

            // Reached only while a dialog is showing; one dismissed elsewhere is not reused but
            // replaced by a new dialog below.
            if (replaceExisting) {
                this.progressDialog.setTitle(title);
                this.progressDialog.setMessage(message);
            }
            else {
                /* 特に何もしない */
            }
        }
        else {

            /* progressDialogの生成初期化 */
            this.progressDialog = new ProgressDialog(this.context);
            this.progressDialog.setTitle(title);
            this.progressDialog.setMessage(message);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setMax(100);
            this.progressDialog.incrementProgressBy(30);
            this.progressDialog.incrementSecondaryProgressBy(70);
            this.progressDialog.setIndeterminate(false);
            // Not cancelable, and the MGDialogManager$1 filter consumes keys other than back,
            // D-pad and Enter, so dismissProgressDialog or dismissDialogsForContext closes it.
            this.progressDialog.setCancelable(false);
            this.progressDialog.setOnKeyListener(new MGDialogManager$1(this));
            registerDialog(this.progressDialog, this.context);
            this.progressDialog.show();
        }
    }

    /**
     * 題名・本文と、決定・キャンセルの2つのボタンを持つ確認ダイアログを表示します。決定のときだけ
     * callback を呼びます。
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String message, String okButtonText,
                                                boolean isCancelable, final MGDialogManager$MGDialogOkCallback callback) {
        // The cancel button has no listener and only closes the dialog, and a back-key cancel
        // calls nothing either; a BadTokenException from show() reaches the caller, and the dialog
        // is not tracked in cancelableDialogs.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(isCancelable)
                .setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback != null) {
                            callback.onOkSelected();
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.ID_COMMON_CANCEL), null)
                .show();
        registerDialog(dialog, context);
        return dialog;
    }
}
