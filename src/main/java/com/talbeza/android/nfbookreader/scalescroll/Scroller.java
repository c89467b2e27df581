package com.talbeza.android.nfbookreader.scalescroll;

import android.content.Context;

/**
 * An android.widget.Scroller together with the bounds the scroll position is kept within
 * (SheetScroller.computeScroll clamps to them and finishes the scroll at them).
 */
final class Scroller {
    final android.widget.Scroller delegate;
    int minX = Integer.MIN_VALUE;
    int maxX = Integer.MAX_VALUE;
    int minY = Integer.MIN_VALUE;
    int maxY = Integer.MAX_VALUE;

    Scroller(Context context) {
        this.delegate = new android.widget.Scroller(context);
    }
}
