package com.talbeza.android.nfbookreader.epub;

import android.content.Context;

/**
 * The page shadows, sized for the display: the standard one (right and bottom), one all around a
 * page shown alone, and the ones of the left and right page of a spread, which leave the spine
 * side without shadow.
 */
final class DropShadowSet {
    /** Width of a shadow, in density-independent pixels. */
    private static final float WIDTH_DP = 4;

    final DropShadow standard;
    final DropShadow full;
    final DropShadow left;
    final DropShadow right;

    DropShadowSet(Context context) {
        float w = WIDTH_DP * context.getResources().getDisplayMetrics().density;
        standard = new DropShadow(0, 0, w, w);
        full = new DropShadow(w, w, w, w);
        left = new DropShadow(w, w, 0, w);
        right = new DropShadow(0, w, w, w);
    }
}
