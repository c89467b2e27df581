/*
 * Executor task that retires one finished request. It decrements the shared count and stops the
 * service at zero, both under the manager lock, so no new request can start in between.
 */
package com.talbeza.android.sh_bleach.common;

class MGDownloadServiceManager$6$2 implements Runnable {
    final MGDownloadServiceManager$6 outer;
    
    MGDownloadServiceManager$6$2(final MGDownloadServiceManager$6 outerClass) {
        this.outer = outerClass;
    }
    
    @Override
    public void run() {
        synchronized (this.outer.manager.lock) {
            this.outer.manager.decrementRequestCount();
            if (this.outer.manager.requestCount == 0) {
                this.outer.manager.stopDownloadService();
            }
        }
    }
}
