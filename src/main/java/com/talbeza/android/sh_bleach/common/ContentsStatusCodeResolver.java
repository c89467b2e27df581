/*
 * Maps an online contents item to a small code for its download state. The code is 4 while a
 * purchase is in progress, 3 for the look-inside waiting, queuing and downloading states, and 2
 * for the full download states when the item is neither suspended nor cancelled. It is 1 for
 * progressive look-inside downloading and 0 for everything else.
 */
package com.talbeza.android.sh_bleach.common;

/*package*/ class ContentsStatusCodeResolver implements MGOnlineContentsListItem.ContentsStatusCheckableRetInt
{
    ContentsStatusCodeResolver(MGDownloadManager downloadManager)
    {
        this.downloadManager = downloadManager;
    }

    @Override
    public int evaluate(MGOnlineContentsListItem item)
    {
        // 0 is kept for every status not tested below; the purchase check comes first, so an item
        // being bought gives 4 even while it is downloading.
        int result = 0;
        //購入中のコンテンツのステータスを購入中に設定する
        if (downloadManager.purchaseContentsManager.isBuyInProgress(item.contentsId)) {
            // 購入中
            result = 4;
        } else {
            if (item.getContentsStatus() == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING
                    || item.getContentsStatus() == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING
                    || item.getContentsStatus() == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOADING) {
                // 追加待ち、追加実行待ち、追加中
                result = 3;
            } else if ((item.getContentsStatus() == ContentsListStatus.ContentsStatus.DOWNLOAD_NOTIFY_WAITING
                    || item.getContentsStatus() == ContentsListStatus.ContentsStatus.CONTENTS_DOWNLOAD_QUEUING
                    || item.getContentsStatus() == ContentsListStatus.ContentsStatus.CONTENTS_DOWNLOADING)
                    && !item.isDownloadSuspended() && !item.isDownloadCancelled()) {
                // ダウンロード待ち、ダウンロード実行待ち、ダウンロード中
                result = 2;
            } else if (item.getContentsStatus() == ContentsListStatus.ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING) {
                // 追加中(プログレッシブ)
                result = 1;
            }
        }
        // For example, an item in CONTENTS_DOWNLOADING whose download is suspended fails every
        // branch and yields 0.
        return result;
    }

    private final MGDownloadManager downloadManager;
}
