package com.talbeza.android.nfbookreader.aozora;

/**
 * When a figure larger than the view is scrolled: never, always, or only in landscape or portrait
 * (two-page or single-page) display.
 */
public enum ImageScrollType {
    NOT_SCROLL,
    BOTH,
    LANDSCAPE,
    PORTRAIT;
}
