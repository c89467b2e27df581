/*
 * Delivers one download notification to the manager's observers on the executor thread, stamping
 * it with whether the request count is zero at delivery time.
 */
package com.talbeza.android.sh_bleach.common;

class MGDownloadServiceManager$5 implements Runnable {
    final MGDownloadServiceManager manager;
    final ObserverNotificationInfo info;
    
    MGDownloadServiceManager$5(final MGDownloadServiceManager operator, final ObserverNotificationInfo notifyInfo) {
        this.manager = operator;
        this.info = notifyInfo;
    }
    
    @Override
    public void run() {
        synchronized (this.manager.lock) {
            this.info.downloadingInfo.allDownloadsFinished = (this.manager.requestCount == 0);
        }
        // notifyObservers does nothing unless the changed flag was set first.
        this.manager.setChanged();
        this.manager.notifyObservers(this.info);
    }
}
