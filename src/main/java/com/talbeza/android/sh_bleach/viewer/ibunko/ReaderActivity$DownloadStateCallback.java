/*
 * A status test handed to online contents items. It keeps the activity but reads only the item it
 * is given, so the answer depends solely on that item's download flags.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;


class ReaderActivity$DownloadStateCallback implements MGOnlineContentsListItem.ContentsStatusCheckable {
    final ReaderActivity activity;

    ReaderActivity$DownloadStateCallback(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean check(MGOnlineContentsListItem item) {
        // True for any unfinished download state, paused and failed included.
        return item.isContentsDownloading() || item.isDownloadWaiting() || item.isDownloadPaused() || item.isDownloadFailed() || item.isInstalling();
    }
}
