/*
 * Decides whether a finished download should raise an error dialog and hands that decision to a
 * main-looper handler. notifyDownloadError acts only on DOWNLOADED notifications for items whose
 * notification is pending. The result code must also be nonzero and outside a fixed exclusion
 * list. It then posts the context and code in a message. The handler keeps dialogRefs, the
 * per-code map of shown dialogs, and reads and writes it only on the main thread.
 */
package com.talbeza.android.sh_bleach.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * ダウンロードエラーのダイアログ表示を管理するクラスです。
 *
 */
public class DownloadErrDialogUtils {

    /** ダウンロードエラーダイアログを表示するためのメッセージ */
    static final int MESSAGE_SHOW_DIALOG = 1;

    /** ダウンロードエラーのダイアログの表示を管理します */
    final Map<Integer, WeakReference<Dialog>> dialogRefs = new HashMap<Integer, WeakReference<Dialog>>();

    /** ダイアログ表示メッセージ通知を行うハンドラです */
    private final Handler handler = new DownloadErrDialogUtils$1(this, Looper.getMainLooper());

    /**
     * ダウンロードでエラーが発生した場合にダウンロードエラーダイアログを表示します。
     *
     * @param context エラーダイアログ表示のコンテキスト
     * @param downloadingInfo エラー情報を保持するDownloadingInfo
     * @param item 対象のオンラインコンテンツ
     */
    public final void notifyDownloadError(Context context, ObserverNotificationInfo$DownloadingInfo downloadingInfo
            , MGOnlineContentsListItem item) {
        // Null info or a null item is logged and ignored, so no dialog is shown for it.
        if (downloadingInfo == null || item == null) {
            Log.w("PUBLIS", "DownloadErrDialogUtils:ObserverNotificationInfo$DownloadingInfo or MGOnlineContentsListItem is null");
            return;
        }

        if (downloadingInfo.notifyType
                == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
            // Only items whose notification is still pending can lead to a dialog; others are
            // skipped silently.
            if (item.isNotifyPending()) {
                int errorCode = downloadingInfo.resultCode;
                // Zero means success, and the seven listed codes never produce a dialog: code 3 is
                // dropped, for example, while code 4 is posted.
                boolean isErrorCodeShown = false;

                //エラーがある場合
                if (0 != errorCode) {
                    //ダイアログを表示しないエラーコードを除外する
                    if (3 != errorCode
                            && 5 != errorCode
                            && -11 != errorCode
                            && 6 != errorCode
                            && -7 != errorCode
                            && -100 != errorCode
                            && -101 != errorCode) {
                        isErrorCodeShown = true;
                    }
                }

                //エラーコードを表示させる場合
                if (isErrorCodeShown) {
                    // ダイアログを表示する
                    Message message = handler.obtainMessage(MESSAGE_SHOW_DIALOG);
                    // The context travels in the message object and is held by the message until
                    // the handler runs.
                    message.obj = context;
                    message.arg1 = errorCode;
                    // Posting instead of showing directly lets this method be called from any
                    // thread.
                    handler.sendMessage(message);
                }
            }
        }
    }
}
