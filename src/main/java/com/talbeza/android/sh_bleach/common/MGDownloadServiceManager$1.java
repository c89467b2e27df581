/*
 * Supplies the threads for the manager's single-thread executor, so queued notifications and
 * service-stop checks run on a background thread instead of the caller's.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.concurrent.ThreadFactory;

class MGDownloadServiceManager$1 implements ThreadFactory {
    final MGDownloadServiceManager manager;
    
    MGDownloadServiceManager$1(final MGDownloadServiceManager operator) {
        this.manager = operator;
    }
    
    @Override
    public Thread newThread(final Runnable runnable) {
        final Thread thread = new Thread(runnable);
        // Creates executor threads at the lowest priority.
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }
}
