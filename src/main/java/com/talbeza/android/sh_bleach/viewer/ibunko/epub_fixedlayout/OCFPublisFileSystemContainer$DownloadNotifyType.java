/*
 * Names the four download events that onDownloadNotify reacts to.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko.epub_fixedlayout;

public enum OCFPublisFileSystemContainer$DownloadNotifyType {
    FINISH_DOWNLOAD,
    DISCONNECT,
    CONNECTED,
    FAIL_CHANGE_REQUEST;
}
