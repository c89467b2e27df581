package com.talbeza.android.nfbookreader;

/**
 * Told when the page shown has changed.
 */
public interface PageView$OnPageChangedListener {
    void onPageChanged(int currentPage, boolean finishAfterLoadIfNeeded, boolean isLastPageBeforeEndFunction);
}
