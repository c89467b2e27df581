package com.talbeza.android.nfbookreader.rendering;

/**
 * Puts two facing pages on a TwoPageSheet, the verso on the left when leftToRight. A page without
 * a facing page gets a sheet of its own; with keepEmptyHalf it keeps its half of the spread and
 * the other half stays empty.
 */
public class SheetFactory$StandardSheetFactory extends SheetFactory<Page> {
    private final boolean leftToRight;
    private final boolean keepEmptyHalf;

    public SheetFactory$StandardSheetFactory(boolean leftToRight, boolean keepEmptyHalf) {
        this.leftToRight = leftToRight;
        this.keepEmptyHalf = keepEmptyHalf;
    }

    @Override
    public Sheet createSheet(Page page) {
        return new SinglePageSheet(page, false, false);
    }

    @Override
    public Sheet createSheet(Page verso, Page recto) {
        if (verso == null && recto == null) {
            throw new NullPointerException();
        }
        if (verso == null) {
            // A lone recto sits on the right when versos are on the left.
            return new SinglePageSheet(recto, leftToRight, keepEmptyHalf);
        }
        if (recto == null) {
            return new SinglePageSheet(verso, !leftToRight, keepEmptyHalf);
        }
        return new TwoPageSheet(verso, recto, leftToRight);
    }
}
