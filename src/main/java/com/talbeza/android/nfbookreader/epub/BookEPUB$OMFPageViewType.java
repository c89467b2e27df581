/*
 * Lists the four page view layouts as pairs of an orientation flag and a double-page flag;
 * fromFlags maps a flag pair back to its constant, so (false, true) gives LANDSCAPE_DOUBLE.
 */
package com.talbeza.android.nfbookreader.epub;

public enum BookEPUB$OMFPageViewType {
    PORTRAIT_SINGLE(true, false),
    PORTRAIT_DOUBLE(true, true),
    LANDSCAPE_SINGLE(false, false),
    LANDSCAPE_DOUBLE(false, true);

    public static BookEPUB$OMFPageViewType fromFlags(boolean portrait, boolean doublePage) {
        return (portrait ? (doublePage ? PORTRAIT_DOUBLE : PORTRAIT_SINGLE) :
                (doublePage ? LANDSCAPE_DOUBLE : LANDSCAPE_SINGLE));
    }

    public final boolean portrait;
    public final boolean doublePage;

    BookEPUB$OMFPageViewType(boolean portrait, boolean doublePage) {
        this.portrait = portrait;
        this.doublePage = doublePage;
    }
}
