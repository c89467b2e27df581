/*
 * Lists the kinds of content a book can hold; the book metadata switches on these values to pick
 * how to decrypt, resolve and render it.
 */
package com.talbeza.android.ibunko;

public enum BookInfo$FileMode {
    FILEMODE_AOZORA, 
    FILEMODE_TEXT, 
    FILEMODE_IMG, 
    FILEMODE_PDF, 
    FILEMODE_EPUB, 
    FILEMODE_EPUB_FIXEDLAYOUT, 
    FILEMODE_EPUB_EACH_ENC, 
    FILEMODE_EPUB_OMF, 
    FILEMODE_EPUB_TEXT_FIXEDLAYOUT, 
    FILEMODE_EPUB3, 
    FILEMODE_HTML, 
    FILEMODE_MG, 
    FILEMODE_MOJIMONO, 
    FILEMODE_WALLPAPER, 
    FILEMODE_MUSIC, 
    FILEMODE_VIDEO, 
    FILEMODE_XMDF, 
    FILEMODE_UNKNOWN;
}
