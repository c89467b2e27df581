/*
 * Executor task for an error report. Only an online item still in the DOWNLOAD_NOTIFY_WAITING
 * status receives a download-notification event; items in other states and unknown ids are left as
 * they are.
 */
package com.talbeza.android.sh_bleach.common;

class MGDownloadServiceManager$6$4 implements Runnable {
    final MGDownloadServiceManager$6 outer;
    final String contentsId;

    MGDownloadServiceManager$6$4(final MGDownloadServiceManager$6 outerClass, final String contentsId) {
        this.outer = outerClass;
        this.contentsId = contentsId;
    }

    @Override
    public void run() {
        final MGOnlineContentsListItem online = MGContentsManager.getOnlineItem(this.contentsId);
        if (online != null && online.getContentsStatus() == ContentsListStatus.ContentsStatus.DOWNLOAD_NOTIFY_WAITING) {
            online.dispatchEvent(ContentsListStatus.ActionEventType.RECEIVE_DOWNLOAD_NOTIFICATION);
        }
    }
}
