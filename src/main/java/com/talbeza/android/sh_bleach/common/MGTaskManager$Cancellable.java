/*
 * Lets long-running work ask whether its owning task was cancelled.
 */
package com.talbeza.android.sh_bleach.common;

/**
 * AsyncTaskのキャンセルのステータスを取得するためのインターフェース。
 */
public interface MGTaskManager$Cancellable {
    boolean checkCancelled();
}
