package com.talbeza.android.nfbookreader.concurrent;

import android.os.Handler;
import android.os.Looper;

import com.talbeza.android.nfbookreader.TaskBroker;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;

/**
 * Helpers for running work on a given Looper's thread and for linking futures.
 */
public class ThreadUtils {

    /**
     * Holder class: mainHandler is created only when ThreadHolder is first touched.
     */
    private static class ThreadHolder {
        private final static Handler mainHandler = new Handler(Looper.getMainLooper());

        private ThreadHolder() {
        }
    }

    /**
     * Needs at least two futures. Whichever linked input finishes first decides the result,
     * because a SettableFuture ignores later set calls. Cancelling the result cancels those
     * inputs.
     */
    public static <V> ListenableFuture<V> combine(ListenableFuture<? extends V>... futures) {
        SettableFuture<V> result = SettableFuture.create();

        for (int i = 0; i < futures.length; i++)
            linkFutures(futures[i], result, true);

        return result;
    }

    /**
     * Dispatch the Callable to the specified Looper and wait for the result.
     */
    public static <T> T callOnLooper(Callable<T> callable, Looper looper) {
        // The callable's own exception becomes the cause of an unchecked exception.
        try {
            return callAndWait(callable, looper);
        } catch (ExecutionException e) {
            throw new UncheckedExecutionException(e.getCause());
        }
    }

    /**
     * Report the state instance of the ListenableTask on completion to the
     * broker.
     */
    public static <P, V> void bindBroker(ListenableFuture<? extends V> future,
                                         final TaskBroker<P, V> broker) {
        // A null broker fails here and not later inside the callback.
        Preconditions.checkNotNull(broker);

        Futures.addCallback(future, new FutureCallback<V>() {
            @Override
            public final void onSuccess(V result) {
                broker.setResult(result);
            }

            @Override
            public final void onFailure(Throwable t) {
                // Cancellation reaches onFailure as a CancellationException. It is mirrored as a
                // cancel instead of being stored as an exception result.
                if (future.isCancelled())
                    broker.cancel(false);
                else
                    broker.setException(t);
            }
        }, MoreExecutors.directExecutor());
    }

    /**
     * One-way link: the result follows the source, but cancelling the result leaves the source
     * running.
     */
    public static <V> void link(ListenableFuture<? extends V> source,
                                final SettableFuture<V> result) {
        linkFutures(source, result, false);
    }

    /**
     * Copies the source's outcome into result. With propagateCancel, cancelling result also
     * cancels source without interrupting it.
     */
    private static <V> void linkFutures(final ListenableFuture<? extends V> source,
                                        final SettableFuture<V> result, boolean propagateCancel) {
        Preconditions.checkNotNull(result);
        Futures.addCallback(source, new FutureCallback<V>() {
            @Override
            public final void onSuccess(V value) {
                result.set(value);
            }

            @Override
            public final void onFailure(Throwable e) {
                // Cancellation stays cancellation, so result.isCancelled() matches source.
                if (source.isCancelled())
                    result.cancel(false);
                else
                    result.setException(e);
            }
        }, MoreExecutors.directExecutor());

        if (!propagateCancel)
            return;

        // The listener also fires on normal completion, which is why it checks isCancelled.
        result.addListener(new Runnable() {
            @Override
            public final void run() {
                if (result.isCancelled())
                    source.cancel(false);
            }
        }, MoreExecutors.directExecutor());
    }

    /**
     * Blocks until the command has run on the looper's thread.
     */
    /**
     * Runs the callable on the executor and waits for its result. On the executor's own thread it
     * runs inline. The callable's own exception becomes the cause of an unchecked exception.
     */
    public static <T> T callOn(Callable<T> callable, Executor executor) {
        ListenableFutureTask<T> task = ListenableFutureTask.create(callable);
        if (executor instanceof LooperExecutor && ((LooperExecutor) executor).isCurrentThread()) {
            task.run();
        } else {
            executor.execute(task);
        }
        try {
            return task.get();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            throw new UncheckedExecutionException(e.getCause());
        }
    }

    /**
     * Runs the command on the executor and waits until it has run.
     */
    public static void runOn(Runnable command, Executor executor) {
        callOn(Executors.callable(command), executor);
    }

    public static void runOnLooper(Runnable command, Looper looper) {
        try {
            ListenableFutureTask<Void> futureTask = ListenableFutureTask.create(command, null);
            dispatch(futureTask, looper);
            futureTask.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            throw new UncheckedExecutionException(e.getCause());
        }
    }

    /**
     * Dispatch the future task for immediate execution if invoked on the
     * looper's thread. Otherwise, try to send to the looper's message queue.
     *
     * @throws java.util.concurrent.RejectedExecutionException
     *             if message queue of the looper refused to accept the
     *             future task.
     */
    private static <T> void dispatch(FutureTask<T> futureTask, Looper looper) {
        // Posting to our own queue and then blocking in get() would never return, so the task runs
        // inline instead.
        if (looper == Looper.myLooper())
            futureTask.run();
        else {
            // The Handler is used only to post to that looper and holds no state.
            Handler handler = new Handler(looper);
            // A task that is never queued would leave the caller's get() waiting forever, so
            // refusal throws instead.
            if (!handler.post(futureTask))
                throw new RejectedExecutionException();
        }
    }

    /**
     * Dispatch the callable to the looper thread then wait for its result.
     *
     * @throws ExecutionException if the callable throws exception.
     */
    private static <T> T callAndWait(Callable<T> callable, Looper looper) throws ExecutionException {
        try {
            ListenableFutureTask<T> task = ListenableFutureTask.create(callable);
            dispatch(task, looper);
            return task.get();
        } catch (InterruptedException e) {
            // Interruption while waiting is rethrown unchecked, wrapping the InterruptedException.
            throw new RuntimeException(e);
        }
    }
}
