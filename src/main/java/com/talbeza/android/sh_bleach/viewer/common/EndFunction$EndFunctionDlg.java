/*
 * Dialog subclass that only carries a back-reference to the EndFunction whose state its click
 * handlers read.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.app.Dialog;
import android.content.Context;

final class EndFunction$EndFunctionDlg extends Dialog {
    EndFunction function;

    protected EndFunction$EndFunctionDlg() {
        super((Context)null);
    }
}
