/*
 * Confirm handler for a single-button alert raised by the bad-content listener. Confirming closes
 * the reader activity, which it reaches through the enclosing listener.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListener;

class ReaderActivity$BadContentListener$1$1 implements MGDialogManager$SingleBtnAlertDlgListener {
    final ReaderActivity$BadContentListener$1 outer;

    ReaderActivity$BadContentListener$1$1(ReaderActivity$BadContentListener$1 outer) {
        this.outer = outer;
    }

    @Override
    public final void onConfirm() {
        this.outer.outer.activity.finish();
    }
}
