package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.SizeF;

/**
 * Small geometry helpers shared by the renderers.
 */
public final class GraphicsUtils {
    private GraphicsUtils() {
    }

    /** Scales every edge of rect by scale, rounding to whole pixels. */
    public static void scaleRect(Rect rect, float scale) {
        rect.left = Math.round(rect.left * scale);
        rect.top = Math.round(rect.top * scale);
        rect.right = Math.round(rect.right * scale);
        rect.bottom = Math.round(rect.bottom * scale);
    }

    /** Scales every edge of rect by scale. */
    public static void scaleRectF(RectF rect, float scale) {
        rect.left *= scale;
        rect.top *= scale;
        rect.right *= scale;
        rect.bottom *= scale;
    }

    /** The smallest whole-pixel Rect holding rect. */
    public static Rect toRect(RectF rect) {
        Rect r = new Rect();
        rect.roundOut(r);
        return r;
    }

    /** Rounds rect into out. */
    public static void roundRect(RectF rect, Rect out) {
        rect.round(out);
    }

    /** Swaps the x and y axes of rect in place. */
    public static void transposeRect(RectF rect) {
        rect.set(rect.top, rect.left, rect.bottom, rect.right);
    }

    public static Size2D transposeSize(Size2D size) {
        return new Size2D(size.height, size.width);
    }

    public static SizeF transposeSize(SizeF size) {
        return new SizeF(size.height, size.width);
    }

    /** True when a fits inside b in both width and height, and is smaller in one of them. */
    public static boolean isSmallerThan(Rect a, Rect b) {
        return a.width() <= b.width() && a.height() <= b.height()
                && (a.width() < b.width() || a.height() < b.height());
    }

    /** The point mapped by matrix. */
    public static PointF mapPoint(Matrix matrix, PointF point) {
        float[] values = { point.x, point.y };
        matrix.mapPoints(values);
        return new PointF(values[0], values[1]);
    }

    /** Fills the canvas (within its clip) with color. */
    public static void fillCanvas(Canvas canvas, int color) {
        canvas.drawColor(color);
    }
}
