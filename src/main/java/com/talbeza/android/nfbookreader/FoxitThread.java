/*
 * Runs library tasks on a single dedicated HandlerThread named "Foxit", which the static
 * initializer starts together with a LooperExecutor bound to its looper. toCallable wraps each
 * task so that it gets a fresh library instance from Foxit.init(), and that instance is closed
 * when the task ends, even by exception. submit always queues. submitIfNeeded runs inline when the
 * caller is already on that thread, and submitLazy postpones queuing. getResult blocks until a
 * future completes and rethrows the task's failure in its original type where it can.
 */
package com.talbeza.android.nfbookreader;

import android.os.HandlerThread;

import com.talbeza.android.foxit.Foxit;
import com.talbeza.android.foxit.FoxitException;
import com.talbeza.android.nfbookreader.concurrent.LazyListenableFuture;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class FoxitThread
{

    private static final HandlerThread thread = new HandlerThread("Foxit");
    private static final LooperExecutor executor;

    public static <V> ListenableFuture<V> submit(FoxitThread$FoxitTask<V> task)
    {
        Preconditions.checkNotNull(task);
        ListenableFutureTask future = ListenableFutureTask.create(toCallable(task));
        executor.execute(future);
        return future;
    }

    /**
     * Blocks the calling thread, so calling it on the Foxit thread for a future still queued there
     * would wait forever. A FoxitException, RuntimeException or Error thrown by the task comes out
     * unchanged, any other cause is wrapped in UncheckedExecutionException, and an interrupt
     * becomes a RuntimeException.
     */
    public static <V> V getResult(Future<V> future)
        throws FoxitException
    {
        try
        {
            return future.get();
        }
        catch(ExecutionException e)
        {
            Throwable throwable = e.getCause();
            if(throwable instanceof FoxitException)
                throw (FoxitException)throwable;
            if(throwable instanceof RuntimeException)
                throw (RuntimeException)throwable;
            if(throwable instanceof Error)
                throw (Error)throwable;
            else
                throw new UncheckedExecutionException(throwable);
        }
        catch(InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }

    public static void execute(Runnable runnable)
    {
        executor.execute(runnable);
    }

    public static <V> ListenableFuture<V> submitIfNeeded(FoxitThread$FoxitTask<V> task)
    {
        ListenableFutureTask future;
        future = ListenableFutureTask.create(toCallable(task));
        // Running inline when the caller already is the Foxit thread lets a task there submit and
        // then wait on another task without blocking the only thread that could run it.
        if(Thread.currentThread().equals(thread))
            future.run();
        else
            executor.execute(future);
        return future;
    }

    public static <V> LazyListenableFuture<V> submitLazy(final FoxitThread$FoxitTask<V> task)
    {
        // Submission to the Foxit thread is deferred until the outer task is run.
        ListenableFutureTask lazyFuture = ListenableFutureTask.create(new Callable<ListenableFuture<V>>() {

            @Override
            public final ListenableFuture<V> call()
            {
                return FoxitThread.submitIfNeeded(task);
            }
        });
        // The identity function unwraps the inner future, so the returned future completes with
        // the task's own value or failure; directExecutor suffices because the unwrapping does no
        // work.
        ListenableFuture future = Futures.transformAsync((ListenableFuture<ListenableFuture<V>>) lazyFuture, f -> f, MoreExecutors.directExecutor());
        return new LazyListenableFuture<>(lazyFuture, future);
    }

    static <V> V runWithFoxit(FoxitThread$FoxitTask<V> task)
        throws FoxitException
    {
        Foxit libraryInstance = Foxit.init();
        try
        {
            return task.run(libraryInstance);
        }
        finally
        {
            libraryInstance.close();
        }
    }

    private static <V> Callable<V> toCallable(final FoxitThread$FoxitTask<V> task)
    {
        return new Callable<V>() {

            @Override
            public final V call()
                throws FoxitException
            {
                return FoxitThread.runWithFoxit(task);
            }
        };
    }

    static 
    {
        // The thread must be started first, because HandlerThread.getLooper returns null until the
        // thread is alive and then blocks until its looper is ready.
        thread.start();
        executor = new LooperExecutor(thread.getLooper());
    }
}
