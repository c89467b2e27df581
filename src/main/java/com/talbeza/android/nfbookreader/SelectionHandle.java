package com.talbeza.android.nfbookreader;

import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * A handle at one end of a text selection.
 */
public interface SelectionHandle {
    void draw(Canvas canvas, SelectionHandleParameters param);

    boolean hitTest(PointF point, SelectionHandleParameters param);
}
