/*
 * Follows download-service notifications for DLHandler and updates online list items as files
 * arrive. Each per-file completion notice bumps the item's file count and progress value. Once
 * MGContentsManager.isNewFormat accepts a count, the item moves to a look-inside or full
 * progressive status, and that status is announced through purchaseContentsManager. The DOWNLOADED
 * notice instead reports the final result through handleConnectionError, detaches this observer
 * when no requests remain, and announces the item's status. All other notification types are
 * ignored.
 */
package com.talbeza.android.sh_bleach.common;

import android.util.Log;

import java.util.Observable;
import java.util.Observer;

/*package*/ class DownloadProgressObserver implements Observer
{
    DownloadProgressObserver(DLHandler handler)
    {
        this.handler = handler;
    }

    // Observer の実装
    @Override
    public void update(Observable observable, Object data)
    {
        // The cast expects every notification to carry an ObserverNotificationInfo.
        ObserverNotificationInfo observerNotificationInfo = (ObserverNotificationInfo) data;
        // ダウンロード進捗を通知するオブザーバの場合
        if (observerNotificationInfo.observerType == ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER) {
            // ダウンロード完了通知とファイル完了通知のみ処理する
            if (observerNotificationInfo.downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED
                    || observerNotificationInfo.downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE) {
                ObserverNotificationInfo$DownloadingInfo downloadingInfo = observerNotificationInfo.downloadingInfo;

                // コンテンツのコンテンツIDを取得
                String contentId = downloadingInfo.contentId;

                // Either lookup may return null; the per-file branch needs both, while the
                // final-result branch copes with either missing.
                MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(contentId);
                MGDownloadManager$DlReqInfo reqInfo = handler.downloadManager.findRequest(contentId);

                //ダウンロード状態を設定
                if (observerNotificationInfo.downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE) {  //ファイルのダウンロードが完了した
                    // Unless all four conditions hold, a per-file notice changes nothing.
                    if (item != null
                            && reqInfo != null
                            && reqInfo.license != null
                            && handler.downloadManager.hasContentsFiles(contentId)) {

                        // During a look-inside progressive download no counts are updated; only
                        // license types 6, 9, 11 and 12 have their partial content deleted.
                        if (item.getContentsStatus() == ContentsListStatus.ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING) {
                            // 特定のコンテンツタイプではプログレッシブ中のデータを一度削除する
                            switch (reqInfo.license.type) {
                                case 6:
                                case 9:
                                case 11:
                                case 12:
                                    handler.downloadManager.deleteContents(contentId, false);
                                    break;
                                default:
                                    break;
                            }
                        } else if (item.getContentsStatus() != ContentsListStatus.ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING) {
                            // 再生可能なファイルかチェック
                            if (MGContentsManager.isAcceptedFileForType(reqInfo.license.type, downloadingInfo.fileName)) {
                                //現在ダウンロード完了しているlicense数
                                int completedLicense = 0;

                                if (reqInfo != null && reqInfo.license != null) {
                                    // A count of -1 is treated as zero downloaded licenses.
                                    completedLicense = MGContentsManager.getLicenseDownloadedCount(reqInfo.license);
                                    if (completedLicense == -1) {
                                        completedLicense = 0;
                                    }
                                }

                                // A zero counter means this is the first file seen, so it is
                                // seeded from the license's downloaded count before this file is
                                // added.
                                if (item.getDownloadedCount() == 0) {
                                    item.setDownloadedCount(completedLicense);
                                }
                                item.setDownloadedCount(item.getDownloadedCount() + 1);
                                // Each file is worth 16 progress units and progress never drops:
                                // with 3 files p is 48, which replaces a stored 40 but not a
                                // stored 60.
                                int p = item.getDownloadedCount() * 16;
                                if (p > item.getDownloadProgress()) {
                                    item.setDownloadProgress(p);
                                }
                                if (reqInfo != null && reqInfo.license != null) {
                                    // The license count is read again so the format check below
                                    // uses a fresh value.
                                    completedLicense = MGContentsManager.getLicenseDownloadedCount(reqInfo.license);
                                    if (completedLicense == -1) {
                                        completedLicense = 0;
                                    }
                                }
                                // Either count passing isNewFormat is enough to re-evaluate the
                                // status.
                                if (MGContentsManager.isNewFormat(completedLicense)
                                        || MGContentsManager.isNewFormat(item.getDownloadedCount())) {
                                    // Look-inside waiting, queuing and downloading states take
                                    // precedence and become LOOKINSIDE_PROGRESSIVE_DOWNLOADING;
                                    // full download states become
                                    // CONTENTS_PROGRESSIVE_DOWNLOADING.
                                    if (item.checkStatus(new LookInsideStatusCheck(this))) {
                                        // 追加中の場合は状態をプログレッシブに設定する
                                        item.setContentsStatus(ContentsListStatus.ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING);
                                    } else if (item.checkStatus(new DownloadStatusCheck(this))) {
                                        // プログレッシブ再生可になった場合ステータスを変える
                                        item.setContentsStatus(ContentsListStatus.ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING);
                                        // プログレッシブ再生可能となったとき、情報ファイルの削除を行う
                                        MGContentsManager.deleteInfoFiles(item.contentsId, handler.downloadManager.fileManager, handler.downloadManager.databaseManager, handler.downloadManager.appKey, false);
                                    }
                                    // Announced even when neither check matched and the status
                                    // stayed the same.
                                    handler.downloadManager.purchaseContentsManager.notifyStatusChanged(item.contentsId, item.getContentsStatus());
                                }
                            }
                        }
                    }
                } else {
                    //結果を通知
                    boolean notifyError = false;
                    // With no matching request, no error dialog is requested.
                    if (reqInfo != null) {
                        notifyError = reqInfo.showErrorDialog;
                    }
                    handler.downloadManager.handleConnectionError(downloadingInfo.resultCode, notifyError, downloadingInfo.allDownloadsFinished, contentId);
                    // リクエストがなくなった場合はオブザーバを解除する
                    synchronized (handler.downloadManager.reqInfoLock) {
                        // reqInfoList is read under reqInfoLock, the same lock the list runners
                        // hold while scanning it.
                        if (handler.downloadManager.reqInfoList.size() <= 0) {
                            handler.downloadManager.downloadServiceManager.deleteObserver(this);
                        }
                    }

                    // A missing item is only logged, since there is no status to announce.
                    if (item == null) {
                        Log.e("PUBLIS", "MGDownloadManager:DLHandler#mObserver#update() MGOnlineContentsListItem is null. content id = " + contentId);
                    } else {
                        handler.downloadManager.purchaseContentsManager.notifyStatusChanged(item.contentsId, item.getContentsStatus());
                    }
                }
            }
        }
    }

    private final DLHandler handler;
}
