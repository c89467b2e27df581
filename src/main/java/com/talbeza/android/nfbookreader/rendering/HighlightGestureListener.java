package com.talbeza.android.nfbookreader.rendering;

/**
 * Told when the user taps a highlight.
 */
public interface HighlightGestureListener {
    void onHighlightTapped(String linkTarget);
}
