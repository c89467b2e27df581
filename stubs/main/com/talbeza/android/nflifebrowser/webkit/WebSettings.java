/*
 * Stand-in for WebSettings of the NetFront browser engine (com.talbeza.android.nflifebrowser.webkit), a
 * browser engine of another product that cannot be had. It keeps only the members the EPUB engine
 * (com.talbeza.android.nfbookreader.epub) uses, over android.webkit.WebView.
 */
package com.talbeza.android.nflifebrowser.webkit;

/**
 * Settings of a {@link WebView}. Those the platform has are passed to its settings; the engine's
 * own ones (fixed viewport, page size for pagination, forced font family, visited links, user
 * style sheet) are kept here, and the view applies the user style sheet and the forced font
 * family to each page it loads.
 */
public class WebSettings {
    private final android.webkit.WebSettings settings;
    boolean useFixedViewport;
    int pageWidth;
    int pageHeight;
    String standardFontFamily;
    boolean forceInitialFontFamily;
    boolean shouldTrackVisitedLinks = true;
    String userStyleSheetLocation;

    WebSettings(android.webkit.WebSettings settings) {
        this.settings = settings;
    }

    public void setJavaScriptEnabled(boolean enabled) {
        settings.setJavaScriptEnabled(enabled);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean enabled) {
        settings.setJavaScriptCanOpenWindowsAutomatically(enabled);
    }

    public void setUseWideViewPort(boolean use) {
        settings.setUseWideViewPort(use);
    }

    public void setUseFixedViewport(boolean use) {
        useFixedViewport = use;
    }

    public void setSupportMultipleWindows(boolean support) {
        settings.setSupportMultipleWindows(support);
    }

    public void setLayoutAlgorithm(WebSettings$LayoutAlgorithm algorithm) {
        settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
    }

    public void setLoadsImagesAutomatically(boolean load) {
        settings.setLoadsImagesAutomatically(load);
    }

    public void setBlockNetworkImage(boolean block) {
        settings.setBlockNetworkImage(block);
    }

    public void setSupportZoom(boolean support) {
        settings.setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        settings.setBuiltInZoomControls(enabled);
    }

    /** Height of one page when the document is paginated; 0 for no pagination. */
    public void setPageHeight(int height) {
        pageHeight = height;
    }

    /** Width of one page when the document is paginated; 0 for no pagination. */
    public void setPageWidth(int width) {
        pageWidth = width;
    }

    public void setTextZoom(int textZoom) {
        settings.setTextZoom(textZoom);
    }

    public void setStandardFontFamily(String font) {
        standardFontFamily = font;
        if (font != null) {
            settings.setStandardFontFamily(font);
        }
    }

    /** Whether the standard font family overrides the fonts the document asks for. */
    public void setForceInitialFontFamily(boolean force) {
        forceInitialFontFamily = force;
    }

    public void setShouldTrackVisitedLinks(boolean track) {
        shouldTrackVisitedLinks = track;
    }

    /** Location (may be a data: URI) of a style sheet added to every page. */
    public void setUserStyleSheetLocation(String location) {
        userStyleSheetLocation = location;
    }
}
