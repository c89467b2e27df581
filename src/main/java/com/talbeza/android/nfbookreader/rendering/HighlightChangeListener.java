package com.talbeza.android.nfbookreader.rendering;

/**
 * Told when a highlight of the content changes or is removed; the highlight comes as JSON.
 */
public interface HighlightChangeListener {
    void onHighlightChanged(String json);

    void onHighlightRemoved(String json);
}
