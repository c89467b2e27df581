/*
 * Forwards each progress value from the connection manager to the owning task's publishProgress,
 * which hands it to onProgressUpdate on the UI thread.
 */
package com.talbeza.android.util;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$DownloadProgressNotifycationListener;

class DownloadTask$1 implements MGConnectionManager$DownloadProgressNotifycationListener {
    final DownloadTask task;

    DownloadTask$1(DownloadTask task) {
        this.task = task;
    }

    @Override
    public final void onProgress(int progress) {
        task.publishDownloadProgress(progress);
    }
}
