package com.talbeza.android.foxit;

import android.graphics.Canvas;
import android.graphics.Rect;

/***
 * A compact bitmap representation used internally in Foxit library.
 */
public final class DIBitmap extends NativeObject {

    /**
     * Constructor.
     * @param nativePointer raw pointer to a native object
     * @param width width of bitmap in pixels
     * @param height height of bitmap in pixels
     */
    private DIBitmap(int nativePointer, int width, int height) {
        // The private constructor records the size once, so getWidth and getHeight never call into
        // native code.
        super(nativePointer);
        mWidth = width;
        mHeight = height;
    }

    private final int mHeight;
    private final int mWidth;

    /**
     * Native code for {@link DIBitmap#fillColor}
     */
    private native void nativeFillColor(int c);

    /**
     * Native code for {@link DIBitmap#getColors}
     */
    private native void nativeGetColors(int[] pixels, int left, int stride, Rect area);

    /**
     * Native code for {@link DIBitmap#close}
     */
    private native void nativeRelease();

    /**
     * Draws the bitmap contents onto a canvas, in horizontal strips.
     * @param canvas Target canvas to draw onto
     * @param targetLeft horizontal offset on the target canvas
     * @param targetTop vertical offset on the target canvas
     */
    public final void draw(Canvas canvas, int targetLeft, int targetTop) {
        int width = getWidth();
        int height = getHeight();

        // Strips are at least 16 rows, and a tall bitmap is cut into at most about 16 strips. For
        // example, height 1000 gives 63-row strips, 16 passes, and a last strip of 55 rows. Height
        // 100 gives 16-row strips and 7 passes.
        int stripHeight = Math.max(16, (height + 15) / 16);

        // One buffer holds a full strip and is reused for every pass. The last, shorter strip uses
        // only its leading rows.
        final int[] pixels = new int[width * stripHeight];
        final Rect strip = new Rect();
        strip.left = 0;
        strip.right = width;
        // With height 0 the loop body never runs and nothing is drawn.
        for (int i = 0; i * stripHeight < height; ++i) {
            strip.top = i * stripHeight;
            strip.bottom = Math.min(strip.top + stripHeight, height);
            // The stride equals the width, so each strip row sits directly after the previous one
            // in the buffer.
            getColors(pixels, 0, width, strip);
            canvas.drawBitmap(pixels, 0, width,
                    targetLeft + strip.left, targetTop + strip.top, strip.width(), strip.height(),
                    /* hasAlpha = */ true, null);
        }
    }

    /**
     * Fills this bitmap with the specified color.
     * @param c An ARGB color
     * @throws IllegalStateException if this bitmap has been closed
     */
    public final void fillColor(int c) {
        // The closed check comes before the native call, so a released pointer is never passed to
        // nativeFillColor.
        throwIfClosed();
        nativeFillColor(c);
    }

    /**
     * Copies the bitmap contents to a buffer.
     * @param pixels buffer to hold ARGB pixel values
     * @param left offset into pixels[]
     * @param stride the number of ints between the first pixel of one row to the next
     * @param area the bounds within this bitmap used to retrieve the pixel values
     * @throws NullPointerException if pixels or area is null
     */
    public final void getColors(final int[] pixels, final int left, final int stride,
            final Rect area) {
        if (pixels == null || area == null) {
            throw new NullPointerException();
        }
        // An empty area returns before the native call, so pixels is left untouched.
        if (area.isEmpty()) {
            return;
        }
        nativeGetColors(pixels, left, stride, area);
    }

    /**
     * Returns the bitmap height in pixels.
     * @return height in pixels
     */
    public final int getHeight() {
        return mHeight;
    }

    /**
     * Returns the bitmap width in pixels.
     * @return width in pixels
     */
    public final int getWidth() {
        return mWidth;
    }

    @Override
    protected final void onClose() {
        // This runs at most once, from NativeObject.close or its finalizer, because both set the
        // closed flag first.
        nativeRelease();
    }

}
