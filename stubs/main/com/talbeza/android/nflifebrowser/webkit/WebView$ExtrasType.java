/*
 * Stand-in for WebView.ExtrasType of the NetFront browser engine (com.talbeza.android.nflifebrowser.webkit), a
 * browser engine of another product that cannot be had. It keeps only the members the EPUB engine
 * (com.talbeza.android.nfbookreader.epub) uses, over android.webkit.WebView.
 */
package com.talbeza.android.nflifebrowser.webkit;

/** What is drawn over a page: nothing, the selection or the find matches. */
public enum WebView$ExtrasType {
    NONE,
    SELECTION,
    FIND
}
