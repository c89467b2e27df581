/*
 * Stand-in for WebChromeClient of the NetFront browser engine (com.talbeza.android.nflifebrowser.webkit), a
 * browser engine of another product that cannot be had. It keeps only the members the EPUB engine
 * (com.talbeza.android.nfbookreader.epub) uses, over android.webkit.WebView.
 */
package com.talbeza.android.nflifebrowser.webkit;

import android.graphics.Bitmap;
import android.view.View;

/** Receives script dialogs, selection and media events of a {@link WebView}. */
public class WebChromeClient {
    /** True when the alert was handled; false lets the view handle it (it confirms it). */
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public void onSelectionStart(WebView view) {
    }

    public void onSelectionDone(WebView view) {
    }

    public void onSelectionMove(WebView view) {
    }

    /** Poster shown for a video before it plays; null for none. */
    public Bitmap getDefaultVideoPoster() {
        return null;
    }

    /** View shown while a video loads; null for none. */
    public View getVideoLoadingProgressView() {
        return null;
    }

    public void onShowCustomView(View view, WebChromeClient$CustomViewCallback callback) {
    }

    public void onHideCustomView() {
    }
}
