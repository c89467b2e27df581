/*
 * List runner that posts result -6 for one content and request unless the download manager is
 * resuming pending orders. The check and the post happen under reqInfoLock, so resumingPending
 * cannot change in between. It ignores the item list and always returns 0.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.List;

/*package*/ class FailIfNotResumingRunner implements MGContentsManager$ContentsListOperationRunner
{
    FailIfNotResumingRunner(MGDownloadManager downloadManager, String contentId, MGDownloadManager$DlReqInfo reqInfo)
    {
        this.downloadManager = downloadManager;
        this.contentId = contentId;
        this.reqInfo = reqInfo;
    }

    @Override
    public int runOnList(List<MGOnlineContentsListItem> itemList)
    {
        synchronized (downloadManager.reqInfoLock) {
            if (!downloadManager.resumingPending) {
                downloadManager.postResult(contentId, -6, reqInfo, null);
            }
        }
        return 0;
    }

    private final MGDownloadManager downloadManager;
    private final String contentId;
    private final MGDownloadManager$DlReqInfo reqInfo;
}
