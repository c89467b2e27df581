package com.talbeza.android.nfbookreader.rendering;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

/**
 * What a draw produced: a future that completes when a better drawing than the one made now
 * becomes available (a renderer may go on drawing asynchronously; the sheet is then rendered
 * again), the quality of what was drawn now, and how the result is to be scaled. A drawing that is
 * already final has a future that never completes.
 */
public final class DrawResult {
    public final ListenableFuture<?> future;
    public final ImageQuality quality;
    public final ScalingMethod scalingMethod;

    /** A final, good drawing scaled PLAIN. */
    public DrawResult() {
        this(ScalingMethod.PLAIN);
    }

    /** A final, good drawing. */
    public DrawResult(ScalingMethod scalingMethod) {
        this(SettableFuture.create(), ImageQuality.GOOD, scalingMethod);
    }

    public DrawResult(ListenableFuture<?> future, ImageQuality quality, ScalingMethod scalingMethod) {
        if (future == null || quality == null || scalingMethod == null) {
            throw new NullPointerException();
        }
        this.future = future;
        this.quality = quality;
        this.scalingMethod = scalingMethod;
    }

    /**
     * Both drawings of a sheet as one: a better drawing is available as soon as one of the two has
     * one; POOR if either is, TILED if either is.
     */
    public static DrawResult merge(DrawResult a, DrawResult b) {
        final SettableFuture<Object> future = SettableFuture.create();
        FutureCallback<Object> callback = new FutureCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                future.set(result);
            }

            @Override
            public void onFailure(Throwable t) {
            }
        };
        Futures.addCallback(Futures.<Object>nonCancellationPropagating((ListenableFuture<Object>) a.future), callback,
                MoreExecutors.directExecutor());
        Futures.addCallback(Futures.<Object>nonCancellationPropagating((ListenableFuture<Object>) b.future), callback,
                MoreExecutors.directExecutor());
        ImageQuality quality = (a.quality == ImageQuality.POOR || b.quality == ImageQuality.POOR)
                ? ImageQuality.POOR : ImageQuality.GOOD;
        ScalingMethod method = (a.scalingMethod == ScalingMethod.TILED || b.scalingMethod == ScalingMethod.TILED)
                ? ScalingMethod.TILED : ScalingMethod.PLAIN;
        return new DrawResult(future, quality, method);
    }
}
