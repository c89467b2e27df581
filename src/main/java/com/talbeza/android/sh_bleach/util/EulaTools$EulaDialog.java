/*
 * Dialog that inflates the EULA layout with a transparent custom style and registers itself with
 * MGDialogManager during construction. EulaTools then looks up the message panel and the agree
 * button in this layout.
 */
package com.talbeza.android.sh_bleach.util;

import android.app.Dialog;
import android.content.Context;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDialogManager;

/** Eulaを表示するためのダイアログクラス */
class EulaTools$EulaDialog extends Dialog {

    /**
     * @param context ダイアログ表示のコンテキスト
     */
    protected EulaTools$EulaDialog(Context context) {
        super(context, R.style.TransparentCustomDialog);

        setContentView(R.layout.eula_dialog);
        MGDialogManager.registerDialog(this, context);
    }
}
