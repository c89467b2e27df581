package com.talbeza.android.nfbookreader;

/**
 * Told when the zoom scale has changed.
 */
public interface PageView$ScaleListener {
    void onScaleChanged();
}
