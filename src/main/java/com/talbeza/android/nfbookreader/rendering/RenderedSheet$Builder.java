/*
 * Mutable fields that the RenderedSheet constructor copies one by one. That constructor rejects a
 * builder whose image is null.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.RectF;

/**
 * Collects the parts of a RenderedSheet.
 */
public final class RenderedSheet$Builder {
    public SheetImage image;
    public int minIndex;
    public int maxIndex;
    public int layoutType;
    public PhysicalPageSide spreadSide;
    public RectF viewport;
}
