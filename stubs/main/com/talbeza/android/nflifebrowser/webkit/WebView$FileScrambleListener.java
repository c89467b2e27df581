/*
 * Stand-in for WebView.FileScrambleListener of the NetFront browser engine (com.talbeza.android.nflifebrowser.webkit), a
 * browser engine of another product that cannot be had. It keeps only the members the EPUB engine
 * (com.talbeza.android.nfbookreader.epub) uses, over android.webkit.WebView.
 */
package com.talbeza.android.nflifebrowser.webkit;

/** Asked for each file the view reads whether the file is scrambled. */
public interface WebView$FileScrambleListener {
    boolean onFileRead(String filePath);
}
