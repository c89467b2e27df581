/*
 * Stand-in for WebView.SelectionHandlesCallback of the NetFront browser engine (com.talbeza.android.nflifebrowser.webkit), a
 * browser engine of another product that cannot be had. It keeps only the members the EPUB engine
 * (com.talbeza.android.nfbookreader.epub) uses, over android.webkit.WebView.
 */
package com.talbeza.android.nflifebrowser.webkit;

import android.graphics.Rect;

/** Lets the application decide whether a touch hits a selection handle. */
public interface WebView$SelectionHandlesCallback {
    boolean onHitTestSelectionStart(float x, float y);

    boolean onHitTestSelectionEnd(float x, float y);

    void onHandlePositionChanged(Rect start, Rect end);
}
