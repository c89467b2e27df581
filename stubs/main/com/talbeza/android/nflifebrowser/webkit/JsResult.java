/*
 * Stand-in for JsResult of the NetFront browser engine (com.talbeza.android.nflifebrowser.webkit), a
 * browser engine of another product that cannot be had. It keeps only the members the EPUB engine
 * (com.talbeza.android.nfbookreader.epub) uses, over android.webkit.WebView.
 */
package com.talbeza.android.nflifebrowser.webkit;

/** The answer to a script dialog; wraps the platform result when there is one. */
public class JsResult {
    private final android.webkit.JsResult result;

    public JsResult(android.webkit.JsResult result) {
        this.result = result;
    }

    /** Closes the dialog as if the user pressed OK. */
    public final void confirm() {
        if (result != null) {
            result.confirm();
        }
    }

    /** Closes the dialog as if the user pressed Cancel. */
    public final void cancel() {
        if (result != null) {
            result.cancel();
        }
    }
}
