package nativestubs;

import android.graphics.Rect;

import com.talbeza.android.foxit.DIBitmap;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the natives of {@code com.talbeza.android.foxit.DIBitmap} (native PDF engine libnffoxit, which
 * can't be had): the bitmap is an int array of ARGB pixels, row after row.
 */
@Implements(DIBitmap.class)
public class ShadowDIBitmap {

    private int width;
    private int height;
    /** ARGB, width * height; null once released. */
    private int[] pixels;

    void allocate(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Fills the part of area (bitmap pixels) that lies inside the bitmap. */
    void fill(int color, Rect area) {
        Rect clip = new Rect(0, 0, width, height);
        if (!clip.intersect(area)) {
            return;
        }
        for (int y = clip.top; y < clip.bottom; y++) {
            Arrays.fill(pixels, y * width + clip.left, y * width + clip.right, color);
        }
    }

    @Implementation
    protected void nativeFillColor(int c) {
        Arrays.fill(pixels, c);
    }

    /** Copies area's rows to pixels, starting at offset left, one row every stride ints. */
    @Implementation
    protected void nativeGetColors(int[] out, int left, int stride, Rect area) {
        Rect clip = new Rect(0, 0, width, height);
        if (!clip.intersect(area)) {
            return;
        }
        for (int y = clip.top; y < clip.bottom; y++) {
            System.arraycopy(pixels, y * width + clip.left, out,
                    left + (y - area.top) * stride + (clip.left - area.left), clip.width());
        }
    }

    @Implementation
    protected void nativeRelease() {
        pixels = null;
    }
}
