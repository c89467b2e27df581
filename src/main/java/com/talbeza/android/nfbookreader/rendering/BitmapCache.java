package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;

/**
 * Holds one bitmap handed back for reuse by the next render.
 */
final class BitmapCache {
    Bitmap bitmap = null;
}
