/*
 * Answers a container's requests for one file of the open book. startDownload decides whether the
 * file is finished at once, reported as offline, or passed to the download service. isDownloading
 * reports whether the file already exists on disk. Both read the current book from Config under
 * "BookInfo" and give up when it is null. Results go back to the OCFPublisFileSystemContainer
 * through onDownloadNotify, or to the activity through notifyDownloadFinish and
 * sendDownloadMessage.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.util.Log;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo;
import com.talbeza.android.sh_bleach.viewer.ibunko.epub_fixedlayout.OCFPublisFileSystemContainer;
import com.talbeza.android.sh_bleach.viewer.ibunko.epub_fixedlayout.OCFPublisFileSystemContainer$DownloadNotifyType;
import com.talbeza.android.sh_bleach.viewer.ibunko.epub_fixedlayout.OCFPublisFileSystemContainer$NotifyDownloadTargetInterface;

import java.io.File;

class ReaderActivity$DownloadTargetNotifier implements OCFPublisFileSystemContainer$NotifyDownloadTargetInterface {
    final ReaderActivity    activity;

    ReaderActivity$DownloadTargetNotifier(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override
    public final void startDownload(String requestTargetPath) {
        // Without a download manager the request is dropped and the container is told nothing.
        if (this.activity.downloadManager != null) {
            BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", (Object) null);
            if (bookInfo == null) {
                Log.e("PUBLIS", "ReaderActivity:NotifyDownloadTargetInterface$requestSpecificDownloadTarget() bookInfo is null");
                return;
            }
            
            OCFPublisFileSystemContainer container = (OCFPublisFileSystemContainer)bookInfo.container;
            
            // A book with no container cannot be notified, so the activity is asked to refresh
            // instead.
            if (container == null) {//エラー
                this.activity.sendRefreshMessage();
                return;
            }
            
            MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(bookInfo.contentId);
            // In look-inside mode, a listed item whose status flags do not match mask 24 is
            // finished at once with no download. A missing listing item, or any other case, takes
            // the download path.
            boolean isLookInsideWithoutDrm = (this.activity.isLookInside && item != null && !item.matchesStatusFlags(24));
            if (isLookInsideWithoutDrm) {
                ReaderActivity.notifyDownloadFinish(this.activity, bookInfo.contentId, requestTargetPath);
                
            } else {
                
                // When offline, the container gets DISCONNECT for this path and no download is
                // attempted.
                if (!this.activity.isOnline) {
                    container.onDownloadNotify(OCFPublisFileSystemContainer$DownloadNotifyType.DISCONNECT, requestTargetPath);
                    
                    return;
                }
                boolean doDownload = this.activity.downloadManager.downloadServiceManager.startFileDownload(bookInfo.contentId, requestTargetPath, true);
                
                // A false result sends message 14 with the content id to the activity and
                // FAIL_CHANGE_REQUEST to the container. A true result sends nothing from here.
                if (!doDownload) {
                    ObserverNotificationInfo$DownloadingInfo obj = new ObserverNotificationInfo$DownloadingInfo();
                    obj.contentId = bookInfo.contentId;
                    this.activity.sendDownloadMessage(14, obj);
                    container.onDownloadNotify(OCFPublisFileSystemContainer$DownloadNotifyType.FAIL_CHANGE_REQUEST, requestTargetPath);
                }
            }
        }
    }

    @Override
    public final boolean isDownloading(String fileName) {
        BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", (Object) null);
        if (bookInfo == null) {
            Log.e("PUBLIS", "ReaderActivity:requestSpecificDownloadTarget$checkIsTargetDownloaded() bookInfo is null");
            return false;
        }
        // The path is the content id, the platform separator and the file name, so "abc" and
        // "p1.xhtml" give "abc/p1.xhtml" on Android.
        return this.activity.fileManager.fileExists(bookInfo.contentId + File.separatorChar + fileName);
    }
}
