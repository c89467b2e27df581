/*
 * Kinds of download notice that DownloadingInfo.notifyType can hold.
 */
package com.talbeza.android.sh_bleach.common;

public enum ObserverNotificationInfo$DownloadingInfo$NotifyType {
    DOWNLOADINGINFO_DOWNLOADING,
    DOWNLOADINGINFO_DOWNLOAD_START_FILE,
    DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE,
    DOWNLOADINGINFO_DOWNLOADED,
}
