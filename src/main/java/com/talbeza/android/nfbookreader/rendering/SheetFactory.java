package com.talbeza.android.nfbookreader.rendering;

/**
 * Makes the sheets of a SheetList from its pages: one page alone, or a verso and a recto of which
 * either may be null.
 */
public abstract class SheetFactory<P extends Page> {
    public abstract Sheet createSheet(P page);

    public abstract Sheet createSheet(P verso, P recto);
}
