package com.talbeza.android.nfbookreader;

/**
 * Told when the book could not be opened or laid out.
 */
public interface PageView$BadContentListener {
    void onBadContent();
}
