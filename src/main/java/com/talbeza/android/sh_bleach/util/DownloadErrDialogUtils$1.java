/*
 * Main-thread handler that shows download error dialogs for DownloadErrDialogUtils, keeping at
 * most one visible dialog per error code. It reads the context and error code from each
 * MESSAGE_SHOW_DIALOG message. If the dialog stored for that code is still showing, it does
 * nothing; otherwise it replaces the stored weak reference with the newly shown dialog.
 */
package com.talbeza.android.sh_bleach.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talbeza.android.sh_bleach.common.MGDialogManager;

import java.lang.ref.WeakReference;

/**
 * ダイアログ表示メッセージ通知を行うハンドラです
 */
class DownloadErrDialogUtils$1 extends Handler {

    final DownloadErrDialogUtils errDialogUtils;

    DownloadErrDialogUtils$1(DownloadErrDialogUtils errDialogUtils, Looper looper) {
        // The looper passed by DownloadErrDialogUtils is the main looper, so dialogs are created
        // on the UI thread whichever thread sent the message.
        super(looper);
        this.errDialogUtils = errDialogUtils;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
        case DownloadErrDialogUtils.MESSAGE_SHOW_DIALOG:

            Context context1 = (Context) msg.obj;
            int errorCode = msg.arg1;
            // A dialog that was collected or dismissed counts as not showing, so a new one is
            // created.
            WeakReference<Dialog> dialogRef = errDialogUtils.dialogRefs.get(errorCode);

            //同じエラーコードのダイアログが表示中なら何もしない
            if (dialogRef != null) {
                Dialog alert = dialogRef.get();
                if (alert != null && alert.isShowing()) {
                    break;
                }
            }

            //前に出したダイアログの参照を削除
            errDialogUtils.dialogRefs.remove(Integer.valueOf(errorCode));
            //ダイアログを生成・表示
            AlertDialog dialog = MGDialogManager.showErrorCodeDialog(context1, errorCode, null);
            //生成したダイアログインスタンスを保存
            errDialogUtils.dialogRefs.put(errorCode, new WeakReference<Dialog>(dialog));
            break;
        // Any other message code is ignored.
        default:
            break;
        }
    }
}
