package com.talbeza.android.nfbookreader;

/**
 * Told when sheets had to be rendered at a lower resolution than the screen for lack of memory.
 */
public interface PageView$LowResolutionModeListener {
    void onLowResolutionModeEntered();
}
