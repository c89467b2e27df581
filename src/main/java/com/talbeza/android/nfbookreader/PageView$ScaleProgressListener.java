package com.talbeza.android.nfbookreader;

/**
 * Told of each step of a zoom or scroll gesture.
 */
public interface PageView$ScaleProgressListener {
    void onScaleProgress(ScaleProperties properties);
}
