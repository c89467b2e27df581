package com.talbeza.android.nfbookreader.rendering;

/**
 * Told by a page draw that the page came out at a size that does not fit the sheet.
 */
public interface Sheet$AnomalyPageSizeDetector {
    void onAnomalyDetected();
}
