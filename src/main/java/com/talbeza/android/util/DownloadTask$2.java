/*
 * Lets the connection manager poll whether the owning download task has been cancelled by
 * returning the task's isCancelled state.
 */
package com.talbeza.android.util;

import com.talbeza.android.sh_bleach.common.MGTaskManager$Cancellable;

class DownloadTask$2 implements MGTaskManager$Cancellable {
    final DownloadTask task;

    DownloadTask$2(DownloadTask task) {
        this.task = task;
    }

    @Override
    public final boolean checkCancelled() {
        return task.isCancelled();
    }
}
