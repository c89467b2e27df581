/*
 * When the end-function dialog is cancelled, restarts the menu-hide timer and sets
 * activity.endFunction to null, so the next message 5 builds a new EndFunction rather than reusing
 * this one.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.content.DialogInterface;

/**
 * Cancel listener for the EndFunction built by message 5 of ReaderActivity$UiHandler.
 */
class ReaderActivity$UiHandler$1 implements DialogInterface.OnCancelListener {
    final ReaderActivity$UiHandler handler;

    ReaderActivity$UiHandler$1(ReaderActivity$UiHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        handler.activity.scheduleHideMenu();
        handler.activity.endFunction = null;
    }
}
