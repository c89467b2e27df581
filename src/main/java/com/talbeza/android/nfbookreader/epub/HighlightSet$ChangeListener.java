/*
 * Receives highlight JSON objects as HighlightSet adds or removes them.
 */
package com.talbeza.android.nfbookreader.epub;

import org.json.JSONObject;

public interface HighlightSet$ChangeListener {
    void onHighlightAdded(JSONObject highlight);
    void onHighlightRemoved(JSONObject highlight);
}
