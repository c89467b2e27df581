/*
 * Holds a rectangle, a scale and an operation kind exactly as passed; the rectangle is kept by
 * reference, not copied.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.RectF;

public class ScaleProperties
{

    private RectF rect;
    private float scale;
    private ScaleProperties$Operation operation;

    public ScaleProperties(RectF rect, float scale, ScaleProperties$Operation operation)
    {
        this.rect = rect;
        this.scale = scale;
        this.operation = operation;
    }
}
