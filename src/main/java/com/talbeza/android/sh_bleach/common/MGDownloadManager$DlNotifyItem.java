package com.talbeza.android.sh_bleach.common;

/**
 * A download result or error handed to the DLHandler (messages 5 and 6).
 */
class MGDownloadManager$DlNotifyItem {
    final String contentId;
    final int result;
    /** Show the error dialog. */
    final boolean notifyError;
    /** Inform the listeners that the download is over. */
    final boolean finished;

    MGDownloadManager$DlNotifyItem(String contentId, int result, boolean notifyError, boolean finished) {
        this.contentId = contentId;
        this.result = result;
        this.notifyError = notifyError;
        this.finished = finished;
    }
}
