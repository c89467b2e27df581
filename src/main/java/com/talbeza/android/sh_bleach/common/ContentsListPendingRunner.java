/*
 * Checks, under the download manager's request lock, whether a content ID is on the pending list.
 * If it is, the request is reported as failed with code -7 and the caller is told to stop.
 * DLHandler runs it through MGPurchaseContentsManager.runOnContentsList before acting on each
 * request message, and the item list passed in is not read.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.List;

/*package*/ class ContentsListPendingRunner implements MGContentsManager$ContentsListOperationRunner
{
    ContentsListPendingRunner(DLHandler owner, String contentId, int what, MGDownloadManager$DlReqInfo reqInfo)
    {
        this.handler = owner;
        this.contentId = contentId;
        this.what = what;
        this.reqInfo = reqInfo;
    }

    @Override
    public final int runOnList(List<MGOnlineContentsListItem> itemList)
    {
        synchronized (handler.downloadManager.reqInfoLock) {
            if (handler.downloadManager.pendingContentIds.contains(contentId)) {
                // A what other than 1, 2 or 3 still returns 1 for a pending content, but nothing
                // is posted for it.
                if (what == 1) {            // ライセンス取得要求は失敗を通知
                    handler.downloadManager.postResult(contentId, -7, reqInfo, null);
                } else if (what == 2
                        || what == 3) {       // ダウンロード要求は結果を通知
                    // Reads reqInfo.showErrorDialog, so reqInfo must be non-null for what 2 and 3.
                    handler.downloadManager.handleConnectionError(-7,
                            reqInfo.showErrorDialog, false, contentId);
                }
                // Returning 1 makes DLHandler.handleMessage drop the message without dispatching
                // it.
                return 1;       // 保留中のため処理を中止する
            }
            return 0;       // pendingでなかった
        }
    }

    private final DLHandler handler;
    private final String contentId;
    private final int what;
    private final MGDownloadManager$DlReqInfo reqInfo;
}
