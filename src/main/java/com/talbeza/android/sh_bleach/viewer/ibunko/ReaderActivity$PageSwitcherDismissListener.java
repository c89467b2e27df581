/*
 * On every dismissal of the page-switcher dialog, however it closes, calls
 * ReaderActivity.clearPageSwitcherDialog so the activity drops its reference to it.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.content.DialogInterface;

class ReaderActivity$PageSwitcherDismissListener implements DialogInterface.OnDismissListener {
    final  ReaderActivity activity;

    ReaderActivity$PageSwitcherDismissListener(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ReaderActivity.clearPageSwitcherDialog(this.activity);
    }
}
