/*
 * Cancels the wrapped AsyncTask with interruption, after a call to MGConnectionManager.noOp, and
 * reports whether the cancel took effect.
 */
package com.talbeza.android.sh_bleach.util;

import android.os.AsyncTask;

import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.util.OperateRemoteZipFile.TaskInterface;

/**
 * タスクキャンセル処理。
 *
 */
public class TaskCanceller implements TaskInterface {
    final OperateRemoteZipFile owner;
    final String url;
    final AsyncTask task;

    public TaskCanceller(final OperateRemoteZipFile owner, final String url, final AsyncTask task) {
        this.owner = owner;
        this.url = url;
        this.task = task;
    }

    @Override
    public final boolean cancel() {
        MGConnectionManager.noOp();
        // AsyncTask.cancel returns false when the task has already completed or was already
        // cancelled, which matches this interface's contract.
        return task.cancel(true);
    }
}
