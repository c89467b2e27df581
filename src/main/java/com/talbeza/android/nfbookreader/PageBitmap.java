package com.talbeza.android.nfbookreader;

import android.graphics.Bitmap;

/**
 * A bitmap to draw pages into, with the size of the area it stands for and the ratio by which that
 * area was shrunk to fit the bitmap (1 when it was not).
 */
public class PageBitmap {
    public final Bitmap bitmap;
    public final int width;
    public final int height;
    public final float ratio;

    public PageBitmap(Bitmap bitmap, int width, int height, float ratio) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
        this.ratio = ratio;
    }
}
