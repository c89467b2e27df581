package com.talbeza.android.nfbookreader;

/**
 * Horizontal alignment of a page narrower than its area.
 */
public enum Renderer$Align {
    LEFT,
    CENTER,
    RIGHT;
}
