/*
 * Stand-in for WebView.PictureListener of the NetFront browser engine (com.talbeza.android.nflifebrowser.webkit), a
 * browser engine of another product that cannot be had. It keeps only the members the EPUB engine
 * (com.talbeza.android.nfbookreader.epub) uses, over android.webkit.WebView.
 */
package com.talbeza.android.nflifebrowser.webkit;

import android.graphics.Picture;

/** Told each time the view has a new picture of its content. */
public interface WebView$PictureListener {
    void onNewPicture(WebView view, Picture picture);
}
