package com.talbeza.android.nfbookreader.concurrent;

import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Preconditions;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Executes tasks on another Looper's thread.
 */
public class LooperExecutor implements Executor {

    /**
     * One instance per thread, created on that thread's first current() call. That call fails if
     * the thread has no Looper.
     */
    private static final ThreadLocal<LooperExecutor> threadInstance =
            new ThreadLocal<LooperExecutor>() {
                @Override
                protected final LooperExecutor initialValue() {
                    return new LooperExecutor();
                }
            };

    private final Handler handler;

    /**
     * Create an Executor that runs on the current thread.
     *
     * @throws RuntimeException if the thread had no Looper.
     */
    public LooperExecutor() {
        // The no-argument form binds to the calling thread's Looper.
        this(Looper.myLooper());
    }

    public LooperExecutor(Looper looper) {
        handler = new Handler(looper);
    }

    private static LooperExecutor mainThreadInstance = null;

    /**
     * @return an Executor that runs on the main (UI) thread.
     */
    public static synchronized LooperExecutor mainThread() {
        if (mainThreadInstance == null) {
            mainThreadInstance = new LooperExecutor(Looper.getMainLooper());
        }
        return mainThreadInstance;
    }

    /**
     * True when called on the thread this executor runs on.
     */
    final boolean isCurrentThread() {
        return handler.getLooper() == Looper.myLooper();
    }

    /**
     * @return thread local instance for the current thread.
     */
    public static LooperExecutor current() {
        return threadInstance.get();
    }

    @Override
    public void execute(Runnable runnable) {
        // A null task is rejected here instead of being handed to the Handler.
        Preconditions.checkNotNull(runnable);
        // post returns false when the Looper is exiting. This is reported as a rejection so the
        // task is never dropped silently.
        if (!handler.post(runnable))
            throw new RejectedExecutionException("Handler didn't accept Runnable");
    }
}
