package com.talbeza.android.nfbookreader.concurrent;

import android.os.Handler;
import android.os.Message;

import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A Future implementation used to get result of long-running operation
 * performed in another thread.
 * 
 * <p>To set a value to the future, send a Message to its handler; the obj of
 * the message becomes the result.
 */
public class MessageFuture<T> extends AbstractFuture<T> {

    /**
     * Bound to the Looper of the thread that constructs the future, so that thread needs a Looper
     * and must keep it running for a result to arrive.
     */
    public final Handler handler;

    public MessageFuture() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Runs on the handler's thread. Because the cast is unchecked, an obj of the wrong
                // type fails only when a caller uses the result.
                MessageFuture.this.handleResult(message);
            }
        };
    }

    /**
     * Completes the future with the obj of the message.
     */
    @SuppressWarnings("unchecked")
    public void handleResult(Message message) {
        set((T) message.obj);
    }

    /**
     * Calls {@link #get()} and creates AssertionError if Interrupted, or
     * UncheckedExecutionException if ExecutionException thrown.
     */
    @Override
    public T get() {
        try {
            return super.get();
        } catch (InterruptedException e) {
            // Rethrown unchecked so that get() declares no checked exceptions.
            throw new AssertionError(e);
        } catch (ExecutionException ex) {
            // Unwrapped so that callers see the failure set on the future as the cause, not the
            // ExecutionException wrapper.
            throw new UncheckedExecutionException(ex.getCause());
        }
    }

    /**
     * Calls {@link #get(long, TimeUnit)} and creates AssertionError if
     * Interrupted, or UncheckedExecutionException if ExecutionException
     * thrown.
     */
    @Override
    public T get(long timeout, TimeUnit unit) throws TimeoutException {
        try {
            // Only TimeoutException remains checked in this form.
            return super.get(timeout, unit);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } catch (ExecutionException ex) {
            throw new UncheckedExecutionException(ex.getCause());
        }
    }
}
