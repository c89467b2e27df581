/*
 * Listener for a two-button confirmation about opening a URI. Only a positive answer opens it,
 * through openExternalUri. Cancelling counts as a negative answer, so it opens nothing.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.net.Uri;

import com.talbeza.android.sh_bleach.common.MGDialogManager$TwinBtnAlertDlgListenerWithCancel;

class ReaderActivity$OpenUriDialogListener implements MGDialogManager$TwinBtnAlertDlgListenerWithCancel {
    final ReaderActivity    activity;
    final Uri    uri;

    ReaderActivity$OpenUriDialogListener(ReaderActivity readerActivity, Uri uri) {
        this.activity = readerActivity;
        this.uri = uri;
    }

    @Override
    public final void onCancel() {
        onResult(false);
    }

    @Override
    public final void onResult(boolean isPositive) {
        if (isPositive) {
            ReaderActivity.openExternalUri(this.activity, uri);
        }
    }
}
