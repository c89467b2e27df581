package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * A shadow drawn outside the edges of a page, each edge with its own width (0 for no shadow on
 * that edge). The shadow fades from its colour at the page edge to transparent.
 */
final class DropShadow {
    private static final int COLOR = 0x40000000;

    final float left;
    final float top;
    final float right;
    final float bottom;
    private final Paint paint = new Paint();

    DropShadow(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** Grows the bounds of a page by the shadow around it. */
    void expand(RectF bounds) {
        bounds.left -= left;
        bounds.top -= top;
        bounds.right += right;
        bounds.bottom += bottom;
    }

    /** Draws the shadow around the page area. */
    void draw(Canvas canvas, RectF area) {
        if (left > 0) {
            fill(canvas, area.left - left, area.top, area.left, area.bottom, area.left, 0, area.left - left, 0);
        }
        if (right > 0) {
            fill(canvas, area.right, area.top, area.right + right, area.bottom, area.right, 0, area.right + right, 0);
        }
        if (top > 0) {
            fill(canvas, area.left, area.top - top, area.right, area.top, 0, area.top, 0, area.top - top);
        }
        if (bottom > 0) {
            fill(canvas, area.left, area.bottom, area.right, area.bottom + bottom, 0, area.bottom, 0, area.bottom + bottom);
        }
    }

    private void fill(Canvas canvas, float l, float t, float r, float b, float x0, float y0, float x1, float y1) {
        paint.setShader(new LinearGradient(x0, y0, x1, y1, COLOR, 0, Shader.TileMode.CLAMP));
        canvas.drawRect(l, t, r, b, paint);
    }
}
