/*
 * The final list starts empty and is filled after construction by whoever sends the notice.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.ArrayList;

/** ダウンロードサービスで取得中のファイル (コンテンツID + ファイル名) */
public class ObserverNotificationInfo$DownloadServiceInfo {
    public final ArrayList<String> downloadingFiles = new ArrayList<String>();
}
