package com.talbeza.android.sh_bleach.common;

/** ダウンロードの進捗・ファイル完了・コンテンツ完了の通知 */
public class ObserverNotificationInfo$DownloadingInfo {
    public ObserverNotificationInfo$DownloadingInfo$NotifyType notifyType;
    public String contentId;
    public String fileName;
    public int progress;
    public int resultCode;
    /** DOWNLOADED: no other download is left in the service */
    public boolean allDownloadsFinished;
}
