/*
 * Runs one page-bitmap rendering task on the PDF worker thread and shares its result among any
 * number of callers. Each render() call returns its own future, linked to the shared one and
 * tracked in a weak set. When the last tracked future finishes or is cancelled, the task is
 * flagged as cancelled. Any failure becomes a future that never completes, so callers keep waiting
 * instead of receiving an exception.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;

import com.talbeza.android.foxit.DIBitmap;
import com.talbeza.android.foxit.FoxitException;
import com.talbeza.android.nfbookreader.FoxitThread;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.talbeza.android.nfbookreader.concurrent.ThreadUtils;
import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.WeakHashMap;

final class FoxitBitmapRendering {

    final ListenableFuture<DIBitmap> bitmapFuture;
    /**
     * Weak keys: a caller's future that is dropped without completing stops counting once it is
     * garbage-collected.
     */
    final WeakHashMap<ListenableFuture<DIBitmap>, Void> pendingFutures =
            new WeakHashMap<ListenableFuture<DIBitmap>, Void>();
    private final FoxitProxy.BitmapRenderingTask task;
    boolean cancelled = false;

    public final Rect bounds;
    public final float scale;

    public FoxitBitmapRendering(FoxitProxy.BitmapRenderingTask task) {
        bounds = task.bounds;
        scale = task.scale;
        this.task = task;
        ListenableFuture<DIBitmap> future = FoxitThread.submit(task);
        bitmapFuture = Futures.catchingAsync(future, Throwable.class, new AsyncFunction<Throwable, DIBitmap>() {
            @Override
            public final ListenableFuture<DIBitmap> apply(Throwable t) {
                // Only errors other than the library's own exception and out-of-memory are logged,
                // but every error is swallowed.
                if (!(t instanceof FoxitException) && !(t instanceof OutOfMemoryError)) {
                    Log.error("Unexpected error", t);
                }
                // Fall back to a future that is never completed.
                return new AbstractFuture<DIBitmap>() {};
            }
        }, LooperExecutor.current());
    }

    public final ListenableFuture<?> render() {
        final SettableFuture<DIBitmap> future = SettableFuture.create();
        ThreadUtils.link(bitmapFuture, future);

        pendingFutures.put(future, null);
        future.addListener(new Runnable() {
            @Override
            public void run() {
                pendingFutures.remove(future);
                // Only the last outstanding caller stops the task, and the task checks the flag
                // only before it allocates its bitmap.
                if (pendingFutures.isEmpty()) {
                    cancelTask();
                }
            }
        }, LooperExecutor.current());

        return future;
    }

    final void cancelTask() {
        task.cancelled = true;
    }

}
