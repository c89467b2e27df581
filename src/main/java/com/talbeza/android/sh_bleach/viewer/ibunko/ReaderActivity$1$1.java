package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.content.DialogInterface;

/**
 * Cancel listener for the EndFunction built by message 5 of ReaderActivity$1.
 */
class ReaderActivity$1$1 implements DialogInterface.OnCancelListener {
    final ReaderActivity$1 handler;

    ReaderActivity$1$1(ReaderActivity$1 handler) {
        this.handler = handler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        handler.activity.scheduleHideMenu();
        // Clearing endFunction makes the next message 5 build a new EndFunction rather than reuse
        // this one.
        handler.activity.endFunction = null;
    }
}
