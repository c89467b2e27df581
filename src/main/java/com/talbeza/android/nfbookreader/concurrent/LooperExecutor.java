package com.talbeza.android.nfbookreader.concurrent;

import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.Uninterruptibles;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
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

    /** True while the main thread waits in await; guarded by the class. */
    private static boolean mainThreadWaiting = false;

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

    /**
     * Waits for future. While the main thread waits, the tasks given to mainThread() run at once on
     * the thread that gives them, so that an answer passed through the main thread can't wait on
     * the thread that waits for it.
     */
    public static <V> V await(Future<V> future) throws ExecutionException {
        boolean main = Looper.myLooper() == Looper.getMainLooper();
        synchronized (LooperExecutor.class) {
            mainThreadWaiting |= main;
        }
        try {
            return Uninterruptibles.getUninterruptibly(future);
        } finally {
            if (main) {
                synchronized (LooperExecutor.class) {
                    mainThreadWaiting = false;
                }
            }
        }
    }

    @Override
    public void execute(Runnable runnable) {
        // A null task is rejected here instead of being handed to the Handler.
        Preconditions.checkNotNull(runnable);
        if (this == mainThreadInstance) {
            synchronized (LooperExecutor.class) {
                if (mainThreadWaiting) {
                    runnable.run();
                    return;
                }
            }
        }
        // post returns false when the Looper is exiting. This is reported as a rejection so the
        // task is never dropped silently.
        if (!handler.post(runnable))
            throw new RejectedExecutionException("Handler didn't accept Runnable");
    }
}
