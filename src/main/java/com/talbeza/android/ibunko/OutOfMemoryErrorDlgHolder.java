/*
 * Builds an alert for one activity saying memory ran out, with the app title and a single OK
 * button. The caller shows dialog itself and may set finishOnClose, false by default, so that OK
 * also finishes the activity.
 */
package com.talbeza.android.ibunko;

import com.talbeza.android.sh_bleach.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class OutOfMemoryErrorDlgHolder {

    final Activity activity;
    public Dialog dialog;              //  Out Of Memoryになった場合に表示されるダイアログ
    public boolean finishOnClose;      // finishOnCloseがtrueのとき、ダイアログが閉じられると、画面を終了する

    public OutOfMemoryErrorDlgHolder(final Activity activity) {
        this.activity = activity;
        final String title = activity.getString(R.string.app_title);
        final String message = activity.getString(R.string.error_out_of_memory);
        final String ok_text = activity.getString(R.string.ok);

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(ok_text, new OutOfMemoryErrorDlgHolder$1(this));
        // Cancelling with Back does not run the OK handler, so the activity stays open even when
        // finishOnClose is true.
        builder.setCancelable(true);
        this.dialog = builder.create();
    }

}
