package com.talbeza.android.sh_bleach.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the download result tasks off the main thread. Message 1, rearmed by every
 * postDownloadTask, ends the thread once it has been idle for 10 s; the next task starts a new
 * one.
 */
class MGDownloadManager$SubThreadHandler extends Handler {
    final MGDownloadManager manager;

    MGDownloadManager$SubThreadHandler(MGDownloadManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        synchronized (this.manager.handlerLock) {
            if (this.manager.subThreadHandler == this && !hasMessages(1)) {
                this.manager.subThreadHandler = null;
                getLooper().quit();
            }
        }
    }
}
