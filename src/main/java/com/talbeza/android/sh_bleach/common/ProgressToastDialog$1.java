/*
 * Dialog subclass whose isShowing reports true in every case.
 */
package com.talbeza.android.sh_bleach.common;

import android.app.Dialog;

class ProgressToastDialog$1 extends Dialog {
    protected ProgressToastDialog$1() {
        super(null);
    }

    @Override
    public boolean isShowing() {
        return true;
    }
}
