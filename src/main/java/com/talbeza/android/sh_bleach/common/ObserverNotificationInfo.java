/*
 * Observers cast the data argument of update to this class and check observerType before they read
 * any sub-record. InnerCancelDownloading, for example, reads downloadingInfo only for
 * DOWNLOADING_OBSERVER. Sub-records that no sender sets stay null.
 */
package com.talbeza.android.sh_bleach.common;

/**
 * Observable から Observer へ渡される通知情報。observerType がどの通知かを示し、
 * 対応する情報 (networkConnectionInfo, downloadingInfo, ...) だけが設定される。
 */
public class ObserverNotificationInfo {
    public ObserverNotificationInfo$ObserverType observerType;
    public ObserverNotificationInfo$NetworkConnectionInfo networkConnectionInfo;
    public ObserverNotificationInfo$DownloadingInfo downloadingInfo;
    public ObserverNotificationInfo$ContentsListReceivedInfo contentsListReceivedInfo;
    public ObserverNotificationInfo$ContentsStatusInfo contentsStatusInfo;
    public ObserverNotificationInfo$GetImageTaskInfo getImageTaskInfo;
}
