package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * An image that can be drawn stretched into any bounds.
 */
public interface ResizableDrawable {
    int getWidth();

    int getHeight();

    void draw(Canvas canvas, RectF bounds);
}
