/*
 * Stand-in for WebViewClient of the NetFront browser engine (com.talbeza.android.nflifebrowser.webkit), a
 * browser engine of another product that cannot be had. It keeps only the members the EPUB engine
 * (com.talbeza.android.nfbookreader.epub) uses, over android.webkit.WebView.
 */
package com.talbeza.android.nflifebrowser.webkit;

/** Receives page loading events of a {@link WebView}. Every method does nothing by default. */
public class WebViewClient {
    public void onPageFinished(WebView view, String url) {
    }

    /** True keeps the view from loading the URL itself. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /** The main page could not be loaded. */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    /** A page or a resource of the page could not be loaded. */
    public void onReceivedLoadError(WebView view, String failingUrl, String description) {
    }
}
