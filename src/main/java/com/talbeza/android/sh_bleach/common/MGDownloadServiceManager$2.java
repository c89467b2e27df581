/*
 * Resynchronises with the bound download service while the contents-list lock is held. It asks the
 * service for its active downloads, registering the manager's callback, and stores the returned
 * count as the outstanding request count. When the count is zero the service is unbound. Otherwise
 * each listed content item that has an online entry is told a download notification arrived, so
 * its status catches up.
 */
package com.talbeza.android.sh_bleach.common;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

class MGDownloadServiceManager$2 implements MGContentsManager$ContentsListOperationRunner {
    final MGDownloadServiceManager manager;
    
    MGDownloadServiceManager$2(final MGDownloadServiceManager operator) {
        this.manager = operator;
    }
    
    @Override
    public final int runOnList(final List<MGOnlineContentsListItem> list) {
        synchronized (this.manager.lock) {
            final ArrayList<String> downloadingList = new ArrayList<String>();
            try {
                this.manager.requestCount = this.manager.downloadService.fetchDownloadList(this.manager.downloadCallback, downloadingList);
            }
            catch (RemoteException e) {
                e.printStackTrace();
                // A failed remote call counts as no downloads, so the service is unbound below.
                this.manager.requestCount = 0;
            }
            if (this.manager.requestCount == 0) {
                this.manager.unbindDownloadService();
            }
            else {
                for (int i = 0; i < downloadingList.size(); ++i) {
                    final MGOnlineContentsListItem online = MGContentsManager.getOnlineItem(downloadingList.get(i));
                    if (online != null) {
                        online.dispatchEvent(ContentsListStatus.ActionEventType.RECEIVE_DOWNLOAD_NOTIFICATION);
                    }
                }
            }
            return 0;
        }
    }
}
