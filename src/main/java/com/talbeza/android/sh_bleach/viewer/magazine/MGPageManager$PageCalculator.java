package com.talbeza.android.sh_bleach.viewer.magazine;

/**
 * The page numbers the view menu shows (its page indicator and seek bar), counted from 1, for the
 * pages the native side counts from 0. In look-inside mode the dummy pages of the binding
 * (MGPageManager.bindingType) are left out.
 */
class MGPageManager$PageCalculator {
    final MGPageManager pageManager;

    MGPageManager$PageCalculator(MGPageManager pageManager) {
        this.pageManager = pageManager;
    }

    /** The pages of the content; no dummy page is added outside look-inside. */
    final int calcLogicalTotalPageNum(int pages) {
        return pages;
    }

    /** The pages of the look-inside content less the dummy pages its binding type adds. */
    final int calcLookInsideTotalPageNum(int pages, int bindingType) {
        return pageManager.bindingInfo.getLogicalPage(pages, bindingType);
    }

    /**
     * The page number of a native page (toDisplayPage), as the seek bar counts it. In the spread
     * (display mode 1) the number is that of its left pane.
     */
    final int calcRealPage(int pages, int pageNo, int displayMode) {
        return pageManager.toDisplayPage(pageNo);
    }

    /** The page number of a native look-inside page: its page in the whole content (toDisplayPage). */
    final int calcLookInsideRealPage(int pages, int pageNo, int displayMode, int bindingType) {
        return pageManager.toDisplayPage(pageNo);
    }
}
