/*
 * Binder callback that the download service calls with progress, per-file and completion reports.
 * Item updates, cleanup and observer notifications are all queued on the manager's single-thread
 * executor, so they run in the order they were reported. The downloadingFiles list holds content
 * id joined directly to file name and is changed only under listLock. reportDownloadError adds an
 * entry, setDownloadProgress removes one, and reportDownloadResult removes every entry for a
 * content.
 */
package com.talbeza.android.sh_bleach.common;

import com.talbeza.android.sh_bleach.IMGDownloadManager$Stub;

class MGDownloadServiceManager$6 extends IMGDownloadManager$Stub {

    final MGDownloadServiceManager manager;

    MGDownloadServiceManager$6(final MGDownloadServiceManager operator) {
        this.manager = operator;
    }

    @Override
    public final void setDownloadState(final String contentsId, final int progress) {
        // The item update is queued before the notification on the same executor thread, so
        // observers see the progress only after the list item has changed.
        this.manager.executor.execute(new MGDownloadServiceManager$6$3(this, contentsId, progress));
        this.manager.notifyDownloading(contentsId, progress);
    }

    @Override
    public final void setDownloadProgress(final String contentsId, final int statusCode,
            final int downloadSize, final String fileName) {
        synchronized (this.manager.listLock) {
            final StringBuilder sb = new StringBuilder();
            sb.append(contentsId);
            sb.append(fileName);
            // The file leaves the in-flight list whatever the status; only status 0 produces a
            // finish notification, with the byte count in the progress field.
            this.manager.downloadServiceInfo.downloadingFiles.remove(sb.toString());
            if (statusCode == 0) {
                final ObserverNotificationInfo info = new ObserverNotificationInfo();
                info.observerType = ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER;
                info.downloadingInfo = new ObserverNotificationInfo$DownloadingInfo();
                info.downloadingInfo.notifyType = ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE;
                info.downloadingInfo.contentId = contentsId;
                info.downloadingInfo.progress = downloadSize;
                info.downloadingInfo.fileName = fileName;
                info.downloadingInfo.resultCode = statusCode;
                this.manager.executor.execute(new MGDownloadServiceManager$5(this.manager, info));
            }
        }
    }

    @Override
    public final void reportDownloadResult(final String contentsId, final int statusCode,
            final String fileName) {
        // Status 0 cleans up the info files, reports 100 percent, and then takes the common
        // completion path below. Status -11 is reported and returns at once, leaving the in-flight
        // entries and the request count untouched. Any other status goes straight to the
        // completion path.
        if (statusCode == 0) {
            this.manager.executor.execute(new MGDownloadServiceManager$6$1(this, contentsId, fileName));
            this.manager.notifyDownloading(contentsId, 100);
        } else {
            if (-11 == statusCode) {
                this.manager.notifyDownloaded(contentsId, statusCode);
                return;
            }
        }
        synchronized (this.manager.listLock) {
            // Removes every entry whose key starts with the content id, stepping the index back
            // after each removal so the shifted element is checked. Example: [A1, A2, B1] with id
            // A removes A1 at index 0, goes back to -1, removes A2 at 0, leaving [B1].
            for (int i = 0; i < this.manager.downloadServiceInfo.downloadingFiles.size(); ++i) {
                if (this.manager.downloadServiceInfo.downloadingFiles.get(i).startsWith(contentsId)) {
                    this.manager.downloadServiceInfo.downloadingFiles.remove(i);
                    --i;
                }
            }
        }
        // Retiring the request is queued after the info-file cleanup above, so the service can't
        // be stopped before that cleanup runs.
        this.manager.executor.execute(new MGDownloadServiceManager$6$2(this));
        this.manager.notifyDownloaded(contentsId, statusCode);
        // Clearing the current id lets a later progress report for this content run the
        // purchase-list task again.
        if (this.manager.currentContentsId.equals(contentsId)) {
            this.manager.currentContentsId = "";
        }
    }

    @Override
    public void reportDownloadError(final String contentsId, final int statusCode,
            final String fileName) {
        this.manager.executor.execute(new MGDownloadServiceManager$6$4(this, contentsId));
        synchronized (this.manager.listLock) {
            // b stays true only when no entry equals content id plus file name, so duplicates are
            // never added; the status code travels in the progress field.
            boolean b = true;
            for (final String s : this.manager.downloadServiceInfo.downloadingFiles) {
                final StringBuilder sb = new StringBuilder();
                sb.append(contentsId);
                sb.append(fileName);
                if (s.equals(sb.toString())) {
                    b = false;
                    break;
                }
            }
            if (b) {
                final StringBuilder sb2 = new StringBuilder();
                sb2.append(contentsId);
                sb2.append(fileName);
                this.manager.downloadServiceInfo.downloadingFiles.add(sb2.toString());
            }
            final ObserverNotificationInfo info = new ObserverNotificationInfo();
            info.observerType = ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER;
            info.downloadingInfo = new ObserverNotificationInfo$DownloadingInfo();
            info.downloadingInfo.notifyType = ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_START_FILE;
            info.downloadingInfo.progress = statusCode;
            info.downloadingInfo.fileName = fileName;
            info.downloadingInfo.contentId = contentsId;
            this.manager.executor.execute(new MGDownloadServiceManager$5(this.manager, info));
        }
    }
}
