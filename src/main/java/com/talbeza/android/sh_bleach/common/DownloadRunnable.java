/*
 * Prepares a full download for one content ID. If the content has been marked pending, the mark is
 * consumed and the request is removed instead. Otherwise it loads the license and, unless
 * forceCheck is set, removes the content directory. A non-progressive request with a valid license
 * has its downloaded file copied into place and its result reported immediately. In every other
 * case a stale downloading DB entry is cleared and a license request with type 2 is queued.
 */
package com.talbeza.android.sh_bleach.common;

import java.io.File;
import java.io.IOException;

/*package*/ class DownloadRunnable implements Runnable
{
    DownloadRunnable(MGDownloadManager downloadManager, String contentId, MGDownloadManager$DlReqInfo reqInfo, int code,
                     boolean isPartial)
    {
        this.downloadManager = downloadManager;
        this.contentId = contentId;
        this.reqInfo = reqInfo;
        this.code = code;
        this.isPartial = isPartial;
    }

    @Override
    public void run()
    {
        synchronized (downloadManager.reqInfoLock) {
            // ダウンロード保留中かチェック
            if (downloadManager.pendingContentIds.contains(contentId)) {
                // Removing the ID consumes the pending mark, so a later run for the same content
                // goes ahead.
                downloadManager.pendingContentIds.remove(contentId);
                // ダウンロード要求を削除して、以降の処理は行わない
                downloadManager.removeRequest(reqInfo);
                return;
            }
        }

        MGContentsManager$MGLicense license =
                downloadManager.purchaseContentsManager.loadLicense(contentId,
                        MGContentsManager$LoadLicenseSortMode.SORT_FULL);
        // With forceCheck the existing content directory is kept.
        if (!reqInfo.forceCheck) {
            MGContentsManager.removeContentsDirectory(contentId, false);
        }

        if (reqInfo.withProgress) {
            MGContentsManager.verifyLicenseAndContents(license, null,
                    downloadManager.fileManager);
        } else if (MGContentsManager.isLicenseValid(license,
                downloadManager.fileManager)) {

            int failureCode = 0;
            boolean success = false;
            // Failure codes: -50 when hasSpaceFor reports too little room for license.size, -51
            // when copyFile returns nonzero or throws IOException.
            if(MGFileManager.hasSpaceFor(license.contentId, license.size)) {
                // ダウンロード済みのファイルをコンテンツディレクトリへコピーする
                StringBuilder src = new StringBuilder(license.contentId).append(File.separatorChar).append(license.hash);
                StringBuilder dst = new StringBuilder(license.contentId).append(File.separatorChar);
                try {
                    if (downloadManager.fileManager.copyFile(src.toString(), dst.toString(), null) == 0) {
                        success = true;
                    }
                } catch (IOException e){
                    success = false;
                }
                if (!success) {
                    failureCode = -51;
                }
            } else {
                failureCode = -50;
            }

            // ダウンロードが完了している場合は情報ファイルを削除する
            MGContentsManager.deleteInfoFiles(contentId, downloadManager.fileManager, downloadManager.databaseManager, downloadManager.appKey, true);
            downloadManager.purchaseContentsManager.updatePermission(contentId);
            // Results are reported with a copy of the request; from here the local reqInfo shadows
            // the field.
            MGDownloadManager$DlReqInfo reqInfo = MGDownloadManager.copyRequestInfo(downloadManager, this.reqInfo);
            // Success reports the constructor's code and failure reports failureCode, both marked
            // finished and passed to notifyDownloaded as well.
            if (success) {
                downloadManager.handleConnectionError(code, reqInfo.showErrorDialog, true, contentId);
                downloadManager.downloadServiceManager.notifyDownloaded(contentId, code);
            } else {
                downloadManager.handleConnectionError(failureCode, reqInfo.showErrorDialog, true, contentId);
                downloadManager.downloadServiceManager.notifyDownloaded(contentId, failureCode);
            }
            // No download request is queued once the license was found valid.
            return;
        }

        // ダウンロード中フラグの残っている DB レコードを削除する
        ContentsInfo info = downloadManager.databaseManager.loadContentsInfo(
                contentId);
        // A missing record, or one without the downloading flag, is left alone.
        if (info != null && info.downloading) {
            downloadManager.databaseManager.deleteDownloadEntry(contentId);
        }

        // Reached for progressive requests and for licenses that failed the validity check.
        downloadManager.addLicenseRequest(license, 2, reqInfo.showErrorDialog, reqInfo.listener, reqInfo.withProgress, reqInfo.autoRetry, isPartial);
    }

    private final MGDownloadManager downloadManager;
    private final String contentId;
    private final MGDownloadManager$DlReqInfo reqInfo;
    private final int code;
    private final boolean isPartial;
}
