/*
 * Stand-in for WebChromeClient.CustomViewCallback of the NetFront browser engine (com.talbeza.android.nflifebrowser.webkit), a
 * browser engine of another product that cannot be had. It keeps only the members the EPUB engine
 * (com.talbeza.android.nfbookreader.epub) uses, over android.webkit.WebView.
 */
package com.talbeza.android.nflifebrowser.webkit;

/** Told when the application hides a custom view that the page showed. */
public interface WebChromeClient$CustomViewCallback {
    void onCustomViewHidden();
}
