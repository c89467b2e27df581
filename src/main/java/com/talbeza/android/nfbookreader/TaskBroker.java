/*
 * A Guava AbstractFuture that carries a request payload to a worker thread and carries the result
 * back. The worker completes it once with setResult or setException; both throw
 * IllegalStateException if it is already completed but return false if it was cancelled. The
 * requester either blocks with getUninterruptibly or registers a Message with sendOnComplete to be
 * sent on completion.
 */
package com.talbeza.android.nfbookreader;

import android.os.Message;

import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.ExecutionException;

/**
 * 非同期処理の依頼パラメータを保持し、その処理結果をスレッド間で受け渡すためのクラス。
 *
 * @param <P> 非同期処理の依頼パラメータの型。
 * @param <R> 非同期処理の実行結果の型。
 */
public final class TaskBroker<P, R> extends AbstractFuture<R> {
    /** 非同期処理実行スレッドへの処理の依頼とこの依頼のパラメータの指定に使用される値。 */
    public final P   payload;

    /**
     * payload is fixed at construction and read by the worker through the public field.
     */
    public TaskBroker(P payload) {
        this.payload = payload;
    }

    /**
     * 割り込みを無視してタスクの完了を待ち受け、待ち受け中に割り込まれていた場合は終了後にスレッドのインタラプト状態をもとに戻す。
     * @return {@link #get()}の戻り値
     */
    public final R getUninterruptibly() throws ExecutionException {
        boolean interrupted = false;
        try {
            // get is retried after every interrupt so the wait is not abandoned; the flag only
            // records that an interrupt was swallowed.
            while (true) {
                try {
                    return get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                // Restores the interrupt status on exit, whether get returned or threw
                // ExecutionException, so callers still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * タスクの完了時に指定したメッセージを送信するよう登録する。
     */
    public final void sendOnComplete(final Message msg) {
        // Fails at registration rather than later on whichever thread completes the future.
        if (msg == null) {
            throw new NullPointerException();
        }
        // directExecutor runs the listener on the thread that completes the future, or at once on
        // this thread if it is already done; sendToTarget delivers msg to its target Handler.
        addListener(new Runnable() {
            @Override
            public void run() {
                msg.sendToTarget();
            }
        }, MoreExecutors.directExecutor());
    }

    /**
     * このタスクの処理結果を登録する。
     * 
     * @param value 処理結果
     * @return 結果の登録に成功した場合は{@code true}、タスクがキャンセル済みの場合は{@code false}
     * @throws IllegalStateException タスクが既に完了している場合
     */
    public final boolean setResult(R value) {
        // set returns false both when already completed and when cancelled; isCancelled tells the
        // two cases apart.
        if (set(value)) {
            return true;
        }
        if (!isCancelled()) {
            throw new IllegalStateException();
        }
        return false;
    }

    /**
     * このタスクの異常終了を通知する。
     * 
     * @param throwable 処理中に発生した例外
     * @return 登録に成功した場合は{@code true}、タスクがキャンセル済みの場合は{@code false}
     * @throws IllegalStateException タスクが既に完了している場合
     */
    @Override
    public final boolean setException(Throwable throwable) {
        if (super.setException(throwable)) {
            return true;
        }
        if (!isCancelled()) {
            throw new IllegalStateException();
        }
        return false;
    }
}
