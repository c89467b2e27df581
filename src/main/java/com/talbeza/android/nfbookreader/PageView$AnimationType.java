package com.talbeza.android.nfbookreader;

/**
 * How a page turn is animated. The ordinals are stored in the settings.
 */
public enum PageView$AnimationType {
    NONE,
    CURL,
    SLIDE,
    UNKNOWN;
}
