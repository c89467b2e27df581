/*
 * Finds the first request with a license whose getLicenseItemStatus equals order and reports
 * whether its download is complete, scanning reqInfoList under reqInfoLock. The caller passes a
 * one-element array that receives the request only when 0 is returned. 1 means no request matched,
 * or the match is not yet downloaded.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.List;

/*package*/ class FindRequestRunner implements MGContentsManager$ContentsListOperationRunner
{
    FindRequestRunner(MGDownloadManager downloadManager, int order, MGDownloadManager$DlReqInfo[] result)
    {
        this.downloadManager = downloadManager;
        this.order = order;
        this.result = result;
    }

    @Override
    public int runOnList(List<MGOnlineContentsListItem> itemList)
    {
        int result = 1;

        synchronized (downloadManager.reqInfoLock) {
            for (MGDownloadManager$DlReqInfo reqInfo : downloadManager.reqInfoList) {
                // Requests without a license are skipped, since isDownloadComplete needs the
                // license's content ID.
                if (reqInfo.license == null) {
                    continue;
                }
                if (order == downloadManager.getLicenseItemStatus(reqInfo)) {
                    // ライセンスがダウンロードされているか確認する
                    if (downloadManager.downloadServiceManager.isDownloadComplete(reqInfo.license.contentId)) {
                        // ライセンスがすでにダウンロードされている
                        result = 0;
                        this.result[0] = reqInfo;
                        break;
                    }
                    // まだダウンロードされていない
                    result = 1;
                    // Only the first match decides; later requests with the same order are never
                    // examined.
                    break;
                }
            }
        }

        return result;
    }

    private final MGDownloadManager downloadManager;
    private final int order;
    /**
     * Must have at least one element; it is left untouched unless 0 is returned.
     */
    private final MGDownloadManager$DlReqInfo[] result;
}
