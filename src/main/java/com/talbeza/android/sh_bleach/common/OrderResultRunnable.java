/*
 * Holds the arguments of a license order result and passes them unchanged to handleOrderResult
 * when run. That lets the result be handled on whatever thread the runnable is posted to. The raw
 * licenseList is stored by reference.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.List;

/*package*/ class OrderResultRunnable implements Runnable
{
    OrderResultRunnable(MGDownloadManager downloadManager, String contentId, int order, MGDownloadManager$DlReqInfo reqInfo, List licenseList)
    {
        this.downloadManager = downloadManager;
        this.contentId = contentId;
        this.order = order;
        this.reqInfo = reqInfo;
        this.licenseList = licenseList;
    }

    @Override
    public void run()
    {
        downloadManager.handleOrderResult(contentId, order, reqInfo, licenseList);
    }

    private final MGDownloadManager downloadManager;
    private final String contentId;
    private final int order;
    private final MGDownloadManager$DlReqInfo reqInfo;
    private final List licenseList;
}
