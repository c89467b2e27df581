/*
 * Stand-in for WebView.ViewportData of the NetFront browser engine (com.talbeza.android.nflifebrowser.webkit), a
 * browser engine of another product that cannot be had. It keeps only the members the EPUB engine
 * (com.talbeza.android.nfbookreader.epub) uses, over android.webkit.WebView.
 */
package com.talbeza.android.nflifebrowser.webkit;

/**
 * The viewport declared by a document: -1 for a width, height or density it does not give, 0 for
 * a scale it does not give.
 */
public class WebView$ViewportData {
    public final int width;
    public final int height;
    public final int initialScale;
    public final int minimumScale;
    public final int maximumScale;
    public final boolean userScalable;
    public final int densityDpi;

    public WebView$ViewportData(int width, int height, int initialScale, int minimumScale, int maximumScale,
            boolean userScalable, int densityDpi) {
        this.width = width;
        this.height = height;
        this.initialScale = initialScale;
        this.minimumScale = minimumScale;
        this.maximumScale = maximumScale;
        this.userScalable = userScalable;
        this.densityDpi = densityDpi;
    }
}
