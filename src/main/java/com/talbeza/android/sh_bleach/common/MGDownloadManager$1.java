/*
 * Dialog listener built by showConnectionErrorDialog. Both ways out of the dialog, a connection
 * error or the confirm button, end in the manager's handleConnectionError with the stored error
 * code and the stored inform flag.
 */
package com.talbeza.android.sh_bleach.common;

class MGDownloadManager$1 implements MGDialogManager$SingleBtnAlertDlgListenerForDLConnectionErrorDlg {
    final MGDownloadManager manager;
    final int index;
    final boolean retryFlag;
    final String contentsId;

     MGDownloadManager$1(MGDownloadManager manager, int index, boolean retryFlag, String contentsId) {
        this.manager = manager;
        this.index = index;
        this.retryFlag = retryFlag;
        this.contentsId = contentsId;
    }

    @Override
    public final void onConnectionError() {
        onConfirm();
    }

    @Override
    public final void onConfirm() {
        // Passing false for showDialog keeps handleConnectionError out of its dialog branch, so it
        // cannot post message 6 to dlHandler again for the same error.
        manager.handleConnectionError(index, false, retryFlag, contentsId);
    }
}
