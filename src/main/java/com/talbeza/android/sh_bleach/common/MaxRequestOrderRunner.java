/*
 * Returns the highest getLicenseItemStatus value among requests that have a license, scanning
 * reqInfoList under reqInfoLock, or -1 when there are none.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.List;

/*package*/ class MaxRequestOrderRunner implements MGContentsManager$ContentsListOperationRunner
{
    MaxRequestOrderRunner(MGDownloadManager downloadManager)
    {
        this.downloadManager = downloadManager;
    }

    @Override
    public int runOnList(List<MGOnlineContentsListItem> itemList)
    {
        int result = -1;
        synchronized (downloadManager.reqInfoLock) {
            for (MGDownloadManager$DlReqInfo reqInfo : downloadManager.reqInfoList) {
                // The status is computed for every request, but only licensed ones count; statuses
                // 2 and 5 give 5.
                int r = downloadManager.getLicenseItemStatus(reqInfo);
                if (reqInfo.license != null && r > result) {
                    result = r;
                }
            }
        }

        return result;
    }

    private final MGDownloadManager downloadManager;
}
