/*
 * Error-dialog listener that posts the stored error code as the request's result when the user
 * confirms or the dialog reports a connection error. It rebuilds the request with showErrorDialog
 * set to false and every other field kept. That way the failure is reported without raising
 * another error dialog.
 */
package com.talbeza.android.sh_bleach.common;

/*package*/ class RetryRequestListener implements  MGDialogManager$SingleBtnAlertDlgListenerForDLConnectionErrorDlg
{
    RetryRequestListener(MGDownloadManager downloadManager, MGDownloadManager$DlReqInfo reqInfo, String contentId, int errorCode)
    {
        this.downloadManager = downloadManager;
        this.reqInfo = reqInfo;
        this.contentId = contentId;
        this.errorCode = errorCode;
    }

    @Override
    public void onConfirm()
    {
        // エラー通知なしの要求として失敗を通知する
        MGDownloadManager$DlReqInfo reqInfo = new MGDownloadManager$DlReqInfo(this.reqInfo.contentsId, this.reqInfo.license,
                false, this.reqInfo.listener, this.reqInfo.autoRetry, this.reqInfo.withProgress,
                this.reqInfo.isUpdate, this.reqInfo.highPriority, this.reqInfo.forceCheck, this.reqInfo.itemKey);
        downloadManager.postResult(contentId, errorCode, reqInfo, null);
    }

    @Override
    public void onConnectionError()
    {
        // Both callbacks end the same way, so a connection error in the dialog still reports the
        // original code.
        onConfirm();
    }

    private final MGDownloadManager downloadManager;
    private final MGDownloadManager$DlReqInfo reqInfo;
    private final String contentId;
    private final int errorCode;
}
