/*
 * Checks that a content file passes the base check. On failure it posts a message to its handler,
 * so the warning dialog is shown on the handler's thread rather than on the caller's. The dialog's
 * button runs the click listener, which deletes the content in the background and then calls the
 * public listener field. The handler is created in the constructor, so the object should be built
 * on a thread with a looper, normally the UI thread.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;

import java.io.IOException;

/*
 * コンテンツの検証に失敗した際の処理を共通化するための、コンテンツ確認クラスです。
 * メッセージの表示には必ずハンドラを通します。
 */
public class ContentCheckUtil$ContentCheckUtilForViewer extends ContentCheckUtil {
    public ContentCheckUtil$ContentCheckUtilForViewer$ContentCheckUtilListener listener;
    private Dialog dialog;
    private DialogInterface.OnClickListener onClickListener = new ContentCheckUtil$ContentCheckUtilForViewer$1(this);
    Context context;
    final String contentId;
    private final MGFileManager fileManager;
    final MGContentsManager contentsManager;
    private ContentCheckUtil$ContentCheckUtilForViewer$ChkHandler handler;

    public ContentCheckUtil$ContentCheckUtilForViewer(Context context, MGFileManager fileManager,
            MGContentsManager contentsManager, String contentId) {
        super(fileManager);
        this.context = context;
        this.contentId = contentId;
        this.fileManager = fileManager;
        this.contentsManager = contentsManager;
        handler = new ContentCheckUtil$ContentCheckUtilForViewer$ChkHandler(this, (byte) 0);
    }

    /**
     * At most one dialog shows at a time, and a request that arrives while one is showing is
     * dropped. The dialog cannot be cancelled and its back key is disabled, so its single button,
     * which starts deletion, is the only way out.
     */
    public final void showMessageDialog(int messageId) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new AlertDialog.Builder(context).setMessage(messageId).setCancelable(false).setNegativeButton("Yes", onClickListener).create();
            MGDialogManager.disableBackKey(dialog);
            MGDialogManager.registerDialog(dialog, context);
            dialog.show();
        }
    }

    public final boolean checkContent(String contentPath) throws IOException {
        boolean result = false;
        // An IOException from the check propagates to the caller without posting any message.
        if (hasContentFile(contentPath)) {
            result = true;
        } else {
            ContentCheckUtil$ContentCheckUtilForViewer$ChkHandler handler = this.handler;
            // Dropping a still-pending code 0 message before sending a new one keeps a burst of
            // failed checks from queueing several identical dialogs.
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);
        }
        return result;
    }
}
