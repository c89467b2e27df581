/*
 * Executor task queued after a storage error. It stops the download service under the manager
 * lock, but only once the request count has reached zero.
 */
package com.talbeza.android.sh_bleach.common;

class MGDownloadServiceManager$4 implements Runnable {
    final MGDownloadServiceManager manager;
    
    MGDownloadServiceManager$4(final MGDownloadServiceManager operator) {
        this.manager = operator;
    }
    
    @Override
    public void run() {
        synchronized (this.manager.lock) {
            if (this.manager.requestCount == 0) {
                this.manager.stopDownloadService();
            }
        }
    }
}
