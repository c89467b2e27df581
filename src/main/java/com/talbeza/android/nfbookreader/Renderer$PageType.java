package com.talbeza.android.nfbookreader;

/**
 * Where a page falls in a two-page view: the page read first (FORWARD), second (BACKWARD), a
 * page taking the whole spread, or not known.
 */
public enum Renderer$PageType {
    FORWARD,
    BACKWARD,
    SPREAD,
    UNKNOWN;
}
