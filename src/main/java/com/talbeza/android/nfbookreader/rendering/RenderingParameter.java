package com.talbeza.android.nfbookreader.rendering;

import android.graphics.RectF;

import com.talbeza.android.nfbookreader.PageBitmap;

/**
 * What a page draw targets: the bitmap, the scale, and the region in scaled content coordinates
 * (null for the whole sheet).
 */
public final class RenderingParameter {
    public final PageBitmap bitmap;
    public final float scale;
    public final RectF region;

    public RenderingParameter(PageBitmap bitmap, float scale, RectF region) {
        this.bitmap = bitmap;
        this.scale = scale;
        this.region = region;
    }
}
