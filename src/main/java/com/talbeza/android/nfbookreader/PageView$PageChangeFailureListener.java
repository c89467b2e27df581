package com.talbeza.android.nfbookreader;

/**
 * Told when a page turn could not be done (no page in that direction).
 */
public interface PageView$PageChangeFailureListener {
    void onPageChangeFailed();
}
