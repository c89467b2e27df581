/*
 * Stretches a bitmap into given bounds while keeping its top and bottom 10-pixel bands at their
 * original height. Only the middle band is scaled vertically, and all three bands take the full
 * width of the bounds.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public final class VerticalThreePatch
    implements ResizableDrawable
{

    public VerticalThreePatch(Bitmap bitmap)
    {
        if (bitmap == null)
            throw new NullPointerException();
        int height = bitmap.getHeight();
        // The bitmap must be at least 20 pixels tall so both 10-pixel borders fit.
        if (20 > height)
        {
            throw new IllegalArgumentException();
        } else
        {
            this.bitmap = bitmap;
            topBorder = 10;
            bottomBorder = 10;
            return;
        }
    }

    @Override
    public final int getHeight()
    {
        return bitmap.getHeight();
    }

    @Override
    public final int getWidth()
    {
        return bitmap.getWidth();
    }

    @Override
    public final void draw(Canvas canvas, RectF bounds)
    {
        int saved = canvas.save();
        try
        {
            // Nothing is drawn when the clip is empty, and the finally block restores the canvas
            // on this early return too.
            if (!canvas.clipRect(bounds))
                return;
            // 中央、上端、下端の順に描画
            Rect source = new Rect();
            // The source always spans the whole bitmap width and the destination the whole bounds
            // width, so the width is scaled as well.
            source.right = bitmap.getWidth();
            RectF destination = new RectF(bounds);
            // Example: a 30-pixel-tall bitmap into bounds 0 to 100 maps source 10..20 to 10..90,
            // then 0..10 to 0..10 and 20..30 to 90..100.
            source.top = topBorder;
            source.bottom = bitmap.getHeight() - bottomBorder;
            destination.top = bounds.top + topBorder;
            destination.bottom = bounds.bottom - bottomBorder;
            canvas.drawBitmap(bitmap, source, destination, null);
            source.top = 0;
            source.bottom = topBorder;
            destination.top = bounds.top;
            destination.bottom = bounds.top + topBorder;
            canvas.drawBitmap(bitmap, source, destination, null);
            // With bounds under 20 pixels tall the two caps overlap, and the bottom cap, drawn
            // last, lies on top.
            source.bottom = bitmap.getHeight();
            source.top = source.bottom - bottomBorder;
            destination.bottom = bounds.bottom;
            destination.top = destination.bottom - bottomBorder;
            canvas.drawBitmap(bitmap, source, destination, null);
        }
        finally
        {
            canvas.restoreToCount(saved);
        }
    }

    private final Bitmap bitmap;
    private final int bottomBorder;
    private final int topBorder;
}
