/*
 * Allocates RGB_565 bitmaps for sheet rendering and reuses a bitmap the caller passes in when it
 * fits. reuseOrCreateBitmap tests that bitmap and recycles it if it is rejected. It then calls
 * createBitmapFitting, which tries a square bitmap whose side is maxDimension when the requested
 * size fits inside it. Otherwise, or if that allocation runs out of memory,
 * createBitmapWithMemoryFallback allocates the requested size and shrinks it step by step on
 * OutOfMemoryError.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.WindowManager;

import com.talbeza.android.nfbookreader.Size2D;

final class BitmapAllocator {

    private BitmapAllocator() {
    }

    public static int getMaxDisplayDimension(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        return Math.max(display.getWidth(), display.getHeight());
    }

    /**
     * Each OutOfMemoryError lowers the area weight by 0.25 and scales each side by sqrt(weight),
     * so the pixel area falls in equal steps. For 1000x800 the attempts are 1000x800, 866x692
     * (weight 0.75), 707x565 (0.5) and 500x400 (0.25). After the fourth failure the weight reaches
     * 0 and the error is rethrown.
     */
    private static Bitmap createBitmapWithMemoryFallback(Size2D size) {
        double weight = 1.0;
        Bitmap bitmap;
        do {
            double ratio = Math.sqrt(weight);
            // Clamping each side to at least one pixel keeps a tiny size from becoming zero, which
            // Bitmap.createBitmap rejects.
            int width = Math.max(1, (int) (size.width * ratio));
            int height = Math.max(1, (int) (size.height * ratio));
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e) {
                weight -= 0.25;
                if (!(weight > 0.0)) {
                    throw e;
                }
                continue;
            }
            break;
        } while (true);
        return bitmap;
    }

    /**
     * Only when both sides are within maxDimension does this allocate a square of side
     * maxDimension, or 1x1 when maxDimension is 0, so that later, smaller requests can reuse it. A
     * failed square allocation is swallowed, and the shrinking path then allocates the requested
     * size instead.
     */
    private static Bitmap createBitmapFitting(Size2D size, int maxDimension) {
        Bitmap bitmap = null;
        boolean widthFits = (size.width <= maxDimension);
        boolean heightFits = (size.height <= maxDimension);

        if (widthFits && heightFits) {
            final int finalWidth = maxDimension == 0 ? 1 : maxDimension;
            final int finalHeight = maxDimension == 0 ? 1 : maxDimension;
            try {
                bitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError ignored) {
            }
        }

        return bitmap != null ? bitmap : createBitmapWithMemoryFallback(size);
    }

    public static Bitmap reuseOrCreateBitmap(
            Size2D size, int maxDimension, Bitmap reusable) {
        // The area test divides the bitmap's pixel count by 4 and compares it with maxDimension
        // squared divided by 3, using long arithmetic so large products cannot overflow int. With
        // maxDimension 1200 the limit is 480000: 1600x1200 gives 480000 and passes, while
        // 2000x1200 gives 600000 and is rejected.
        int display = maxDimension;

        // A bitmap is reused only if it is large enough for the size and not too large.
        boolean reuse = reusable != null
                && !reusable.isRecycled()
                && reusable.isMutable()
                && reusable.getWidth() >= size.width
                && reusable.getHeight() >= size.height
                && (long) reusable.getWidth() * reusable.getHeight()
                        / 4 <= (long) display * display / 3;

        if (!reuse) {
            // A rejected bitmap is recycled here, so the caller must not use the bitmap it passed
            // in unless that same object is returned.
            if (reusable != null) {
                reusable.recycle();
            }
            reusable = createBitmapFitting(size, maxDimension);
        }
        return reusable;
    }
}
