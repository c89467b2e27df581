package com.talbeza.android.nfbookreader;

/**
 * The direction in which an image page larger than the view is scrolled.
 */
public enum ImageScrollDirectionType {
    NOT_SCROLL,
    HORIZONTAL,
    VERTICAL;
}
