package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;

import com.talbeza.android.nflifebrowser.webkit.WebView$ViewportData;

/**
 * What a renderer found when it rendered a document: the writing mode, how it paginated, the
 * initial background colour (-1 for none), the area drawn and the viewport the document declares
 * (null for none).
 */
public final class Renderer$RenderingSummary {
    public final boolean isHorizontalWritingMode;
    public final PaginationType paginationType;
    public final int backgroundColor;
    public final Rect contentRect;
    public final WebView$ViewportData webviewContentViewportData;
    /** Horizontal writing: pages follow each other from left to right. */
    public final boolean leftToRight;
    /** Horizontal writing: the content flows from top to bottom. */
    public final boolean topToBottom;

    public Renderer$RenderingSummary(boolean isHorizontalWritingMode, PaginationType paginationType,
            int backgroundColor, Rect contentRect, WebView$ViewportData webviewContentViewportData) {
        this.isHorizontalWritingMode = isHorizontalWritingMode;
        this.paginationType = paginationType;
        this.backgroundColor = backgroundColor;
        this.contentRect = contentRect;
        this.webviewContentViewportData = webviewContentViewportData;
        this.leftToRight = isHorizontalWritingMode;
        this.topToBottom = isHorizontalWritingMode;
    }
}
