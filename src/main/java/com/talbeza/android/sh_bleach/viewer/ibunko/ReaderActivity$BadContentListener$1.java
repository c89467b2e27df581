package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.content.Intent;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListener;

class ReaderActivity$BadContentListener$1 implements Runnable {
    final ReaderActivity$BadContentListener outer;

    ReaderActivity$BadContentListener$1(ReaderActivity$BadContentListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
        int statusCode = bookInfo.getStatusCode();
        // Content that passes the file checks (0) but that the engine can't open is bad content
        // (-3). Status -1 triggers nothing. Every other code first sends an update message and
        // closes the loading dialog, then gets its own reaction.
        if (statusCode == 0) {
            statusCode = BookInfo.STATUS_ERROR_NODATA;
        }
        if (statusCode != 0 && statusCode != -1) {
            outer.activity.sendUpdateMessage();
            outer.activity.dismissLoadingDialog();
            Intent intent;
            // For -4, the empty-space action is broadcast to this package only, then an alert is
            // shown whose OK finishes the reader.
            if (bookInfo != null && statusCode == -4) {
                intent = new Intent(ReaderActivity.ACTION_DETECT_EMPTY_SPACE);
                intent.setPackage(this.outer.activity.getPackageName());
                this.outer.activity.sendBroadcast(intent);
                MGDialogManager$SingleBtnAlertDlgListener listener = new ReaderActivity$BadContentListener$1$1(this);
                if (MGDialogManager.showSingleButtonAlertDialog
                        (this.outer.activity.context, this.outer.activity.context.getString(R.string.white_space_not_enough_detail),
                                this.outer.activity.context.getString(R.string.dlg_cmn_ok),
                                listener) == null) {
                    // A null result means no dialog was shown, so the reader finishes right away
                    // instead of staying open.
                    listener.onConfirm();
                }
            }else if (bookInfo != null && statusCode == -3) {
                // For -3, bad content is broadcast, and the error dialog is left to
                // contentCheckUtil.
                intent = new Intent(ReaderActivity.ACTION_DETECT_BAD_CONTENT);
                intent.setPackage(this.outer.activity.getPackageName());
                this.outer.activity.sendBroadcast(intent);
                this.outer.activity.contentCheckUtil.showMessageDialog(R.string.viewer_cmn_message_file_error_good_bye);
            }else if (bookInfo != null && statusCode == -5) {
                // For -5, only a refresh is requested, with no broadcast and no dialog.
                this.outer.activity.sendRefreshMessage();
            }else {
                // Any other code broadcasts an uncertain error and ends the reader once the alert
                // closes.
                intent = new Intent(ReaderActivity.ACTION_DETECT_UNCERTAIN_ERROR);
                intent.setPackage(this.outer.activity.getPackageName());
                this.outer.activity.sendBroadcast(intent);
                MGDialogManager$SingleBtnAlertDlgListener failedListener = new ReaderActivity$BadContentListener$1$2(this);
                if (MGDialogManager.showSingleButtonAlertDialog
                        (this.outer.activity.context, this.outer.activity.context.getString(R.string.str_3_1_3_file_dl_failed_detail),
                                this.outer.activity.context.getString(R.string.reader_ok), failedListener) != null) {
                    return;
                }
                failedListener.onConfirm();
            }
        }
    }
}
