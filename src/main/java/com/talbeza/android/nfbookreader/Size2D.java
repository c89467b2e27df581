/*
 * Immutable integer width and height, convertible to a float size and to rectangles anchored at
 * the origin; two instances are equal when both dimensions match.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.Rect;
import android.graphics.RectF;

public final class Size2D
{

    public final int height;
    public final int width;

    public Size2D(int w, int h)
    {
        width = w;
        height = h;
    }

    public final SizeF toSizeF()
    {
        return new SizeF(width, height);
    }

    public final boolean sameSize(Size2D other)
    {
        return other != null && width == other.width && height == other.height;
    }

    public final Rect toRect()
    {
        return new Rect(0, 0, width + 0, height + 0);
    }

    public final RectF toRectF()
    {
        return new RectF(0.0F, 0.0F, (float)width + 0.0F, (float)height + 0.0F);
    }

    public final boolean equals(Object other)
    {
        return (other instanceof Size2D) && sameSize((Size2D)other);
    }

    public final int hashCode()
    {
        // Width goes to the upper 16 bits and height is ORed in: width 3 and height 5 give 196608
        // | 5 = 196613.
        return width << 16 | height;
    }
}
