/*
 * Stand-in for WebView.BookmarkData of the NetFront browser engine (com.talbeza.android.nflifebrowser.webkit), a
 * browser engine of another product that cannot be had. It keeps only the members the EPUB engine
 * (com.talbeza.android.nfbookreader.epub) uses, over android.webkit.WebView.
 */
package com.talbeza.android.nflifebrowser.webkit;

/** A position in a document: the text node's index in document order, the offset in it and a caption. */
public class WebView$BookmarkData {
    public final int nodeIndex;
    public final int offset;
    public final String caption;

    public WebView$BookmarkData(int nodeIndex, int offset, String caption) {
        this.nodeIndex = nodeIndex;
        this.offset = offset;
        this.caption = caption;
    }
}
