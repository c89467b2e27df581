package com.talbeza.android.nfbookreader.rendering;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * What a draw produced: a future that completes when the drawing is final (a renderer may draw
 * asynchronously), the quality of what was drawn now, and how the result is to be scaled.
 */
public final class DrawResult {
    public final ListenableFuture<?> future;
    public final ImageQuality quality;
    public final ScalingMethod scalingMethod;

    /** A finished, good drawing scaled PLAIN. */
    public DrawResult() {
        this(ScalingMethod.PLAIN);
    }

    public DrawResult(ScalingMethod scalingMethod) {
        this(Futures.immediateFuture(null), ImageQuality.GOOD, scalingMethod);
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
     * Both drawings of a sheet as one: done when both are, POOR if either is, TILED if either is.
     */
    public static DrawResult merge(DrawResult a, DrawResult b) {
        ListenableFuture<?> future = Futures.allAsList(a.future, b.future);
        ImageQuality quality = (a.quality == ImageQuality.POOR || b.quality == ImageQuality.POOR)
                ? ImageQuality.POOR : ImageQuality.GOOD;
        ScalingMethod method = (a.scalingMethod == ScalingMethod.TILED || b.scalingMethod == ScalingMethod.TILED)
                ? ScalingMethod.TILED : ScalingMethod.PLAIN;
        return new DrawResult(future, quality, method);
    }
}
