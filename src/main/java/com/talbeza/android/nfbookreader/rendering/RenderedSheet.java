package com.talbeza.android.nfbookreader.rendering;

import android.graphics.RectF;

/**
 * A sheet as rendered on the ContentOperator thread and handed to the UI thread: its image and the
 * page indices minIndex to maxIndex it shows.
 */
public final class RenderedSheet {
    public final SheetImage image;
    public final int minIndex;
    public final int maxIndex;
    public final int layoutType;
    public final PhysicalPageSide spreadSide;
    public final RectF viewport;

    /**
     * The byte argument is ignored; it only gives this constructor its own signature.
     */
    RenderedSheet(RenderedSheet$Builder builder, byte unused) {
        if (builder.image == null) throw new NullPointerException("image");
        this.image = builder.image;
        this.minIndex = builder.minIndex;
        this.maxIndex = builder.maxIndex;
        this.layoutType = builder.layoutType;
        this.spreadSide = builder.spreadSide;
        this.viewport = builder.viewport;
    }

    public final boolean containsIndex(int index) {
        return minIndex <= index && index <= maxIndex;
    }
}
