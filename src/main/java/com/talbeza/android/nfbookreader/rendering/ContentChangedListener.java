package com.talbeza.android.nfbookreader.rendering;

/**
 * Told when the drawn content has changed and must be drawn again.
 */
public interface ContentChangedListener {
    void onContentChanged();
}
