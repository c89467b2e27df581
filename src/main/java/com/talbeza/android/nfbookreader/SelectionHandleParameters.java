/*
 * Per-call input for a selection handle: the text direction and the character bounds, both kept as
 * passed, with textDirection visible only within the package.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.RectF;

public class SelectionHandleParameters
{

    SelectionHandleParameters$TextDirection textDirection;
    public RectF bounds;

    public SelectionHandleParameters(SelectionHandleParameters$TextDirection textDirection, RectF bounds)
    {
        this.textDirection = textDirection;
        this.bounds = bounds;
    }
}
