/*
 * Wraps a ListenableFuture so that a given Runnable runs before each blocking get and before each
 * listener registration, and then forwards the call to the wrapped future. The initializer runs
 * again on every such call, so it has to tolerate repeated runs. Other calls such as cancel or
 * isDone go straight to the wrapped future without running it.
 */
package com.talbeza.android.nfbookreader.concurrent;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.ForwardingListenableFuture.SimpleForwardingListenableFuture;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A kind of ListenableFuture that runs an initializer task before every
 * invocation of get or listener registration.
 */
public class LazyListenableFuture<V> extends SimpleForwardingListenableFuture<V> {

    private final Runnable initializer;

    public LazyListenableFuture(Runnable initializer, ListenableFuture<V> future) {
        super(future);
        // A null initializer fails here, at construction, rather than on the first get or
        // addListener.
        this.initializer = Preconditions.checkNotNull(initializer);
    }

    @Override
    public final void addListener(Runnable listener, Executor executor) {
        initializer.run();
        super.addListener(listener, executor);
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        initializer.run();
        return super.get();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException,
                                             ExecutionException, TimeoutException {
        initializer.run();
        return super.get(timeout, unit);
    }
}
