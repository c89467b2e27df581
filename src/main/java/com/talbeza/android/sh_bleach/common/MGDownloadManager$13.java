/*
 * Callback for the re-authentication that onResult queues when the contract check returns -5. On
 * success it runs checkOrder again with the stored remaining time and force on, taking whatever
 * retryEnabled the manager holds at that moment. On failure it ends the request through
 * handleOrderResult with no sub-content list.
 */
package com.talbeza.android.sh_bleach.common;

class MGDownloadManager$13 implements MGAccountManager$AccountManagerAuthListener {
    final MGDownloadManager manager;
    final String contentsId;
    final long timestamp;
    final MGDownloadManager$DlReqInfo info;

     MGDownloadManager$13(MGDownloadManager manager, String contentsId, long timestamp, MGDownloadManager$DlReqInfo info) {
        this.manager = manager;
        this.contentsId = contentsId;
        this.timestamp = timestamp;
        this.info = info;
    }

    @Override
    public final void onAuthResult(boolean result, int errorCode, String errorCodeExt) {
        if (result) {
            manager.checkOrder(contentsId, manager.retryEnabled, timestamp, true, info);
        } else {
            // A missing extended code falls back to "L08". Only an explicit "010" maps to -17, and
            // every other failure maps to -5.
            errorCodeExt = errorCodeExt != null ? errorCodeExt : "L08";
            int errorCodeOnError = errorCodeExt.equals("010") ? -17 : -5;
            manager.handleOrderResult(contentsId, errorCodeOnError, info, null);
        }
    }

    @Override
    public final boolean onAuthError(int errorCode, String errorCodeExt) {
        return false;
    }
}
