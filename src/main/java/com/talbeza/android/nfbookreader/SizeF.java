/*
 * Immutable float width and height whose equals and hashCode compare raw bit patterns rather than
 * float values. The constructor, which scale also goes through, normalises its inputs so that this
 * bitwise comparison still treats matching sizes as equal.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.RectF;

public final class SizeF
{

    public final float height;
    public final float width;

    public SizeF(float w, float h)
    {
        width = sanitize(w);
        height = sanitize(h);
    }

    /**
     * Every NaN is replaced by the one NaN that 0/0 yields, and -0.0, which compares == to 0.0F,
     * becomes +0.0. Without this, sizes that look alike could differ in raw bits and miss each
     * other in equals and in hash tables.
     */
    private static float sanitize(float f)
    {
        float f1 = f;
        if(Float.isNaN(f))
            f1 = (0.0F / 0.0F);
        else
        if(f == 0.0F)
            f1 = 0.0F;
        return f1;
    }

    public final int ceilWidth()
    {
        return (int)Math.ceil(width);
    }

    public final SizeF scale(float scale)
    {
        return new SizeF(width * scale, height * scale);
    }

    /**
     * Unlike ==, normalised NaN dimensions match here because their bits are identical.
     */
    public final boolean isSameBits(SizeF rhs)
    {
        boolean result = false;
        if(rhs != null)
        {
            int thisWidth = Float.floatToRawIntBits(width);
            int thisHeight = Float.floatToRawIntBits(height);
            int rhsWidth = Float.floatToRawIntBits(rhs.width);
            int rhsHeight = Float.floatToRawIntBits(rhs.height);
            if(thisWidth == rhsWidth && thisHeight == rhsHeight)
                result = true;
            else
                result = false;
        }
        return result;
    }

    public final int ceilHeight()
    {
        return (int)Math.ceil(height);
    }

    public final RectF toRectF()
    {
        return new RectF(0.0F, 0.0F, width + 0.0F, height + 0.0F);
    }

    public final boolean equals(Object obj)
    {
        return (obj instanceof SizeF) && isSameBits((SizeF)obj);
    }

    public final int hashCode()
    {
        int intWidth = Float.floatToRawIntBits(width);
        int intHeight = Float.floatToRawIntBits(height);
        // The width's bits are rotated by 16 before the XOR with the height.
        return intHeight ^ (intWidth << 16 ^ intWidth >>> 16);
    }
}
