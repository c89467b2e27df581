/*
 * OK-button handler for the out-of-memory dialog; it finishes the holder's activity when
 * finishOnClose is set.
 */
package com.talbeza.android.ibunko;

import android.content.DialogInterface;

class OutOfMemoryErrorDlgHolder$1 implements DialogInterface.OnClickListener {
    final OutOfMemoryErrorDlgHolder holder;

    OutOfMemoryErrorDlgHolder$1(OutOfMemoryErrorDlgHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The flag is read at click time, so setting it after the dialog is built still applies.
        if (this.holder.finishOnClose)
            this.holder.activity.finish();
    }
}
