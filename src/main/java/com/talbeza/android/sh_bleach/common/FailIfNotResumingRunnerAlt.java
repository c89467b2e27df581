/*
 * List runner that posts result -12 for one content and request unless the download manager is
 * resuming pending orders. The check and the post run under reqInfoLock so the flag cannot change
 * between them. The item list is ignored and 0 is always returned.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.List;

/*package*/ class FailIfNotResumingRunnerAlt implements MGContentsManager$ContentsListOperationRunner
{
    FailIfNotResumingRunnerAlt(MGDownloadManager downloadManager, String contentId, MGDownloadManager$DlReqInfo reqInfo)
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
                downloadManager.postResult(contentId, -12, reqInfo, null);
            }
        }
        return 0;
    }

    private final MGDownloadManager downloadManager;
    private final String contentId;
    private final MGDownloadManager$DlReqInfo reqInfo;
}
