package com.talbeza.android.nfbookreader;

/**
 * Told when opening (analysing) a book has finished, successfully or not.
 */
public interface PageView$AnalysisListener {
    void onAnalysisFinished(boolean succeeded);
}
