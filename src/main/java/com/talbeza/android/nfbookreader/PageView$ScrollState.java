package com.talbeza.android.nfbookreader;

/**
 * Scrolling of the page view: started toward the left or right, or finished.
 */
public enum PageView$ScrollState {
    SCROLL_START_TO_LEFT,
    SCROLL_START_TO_RIGHT,
    SCROLL_FINISHED;
}
