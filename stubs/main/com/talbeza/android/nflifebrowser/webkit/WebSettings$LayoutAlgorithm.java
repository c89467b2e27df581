/*
 * Stand-in for WebSettings.LayoutAlgorithm of the NetFront browser engine (com.talbeza.android.nflifebrowser.webkit), a
 * browser engine of another product that cannot be had. It keeps only the members the EPUB engine
 * (com.talbeza.android.nfbookreader.epub) uses, over android.webkit.WebView.
 */
package com.talbeza.android.nflifebrowser.webkit;

/** Layout algorithms, as those of android.webkit.WebSettings.LayoutAlgorithm. */
public enum WebSettings$LayoutAlgorithm {
    NORMAL,
    SINGLE_COLUMN,
    NARROW_COLUMNS
}
