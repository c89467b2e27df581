package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.content.DialogInterface;

/**
 * Cancel listener for the enquete dialog built by message 6 of ReaderActivity$UiHandler.
 */
class ReaderActivity$UiHandler$2 implements DialogInterface.OnCancelListener {
    final ReaderActivity$UiHandler handler;

    ReaderActivity$UiHandler$2(ReaderActivity$UiHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        handler.activity.scheduleHideMenu();
        // Clearing enquete makes the next message 6 build a new one rather than reshow this one.
        handler.activity.enquete = null;
    }
}
