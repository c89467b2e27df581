/*
 * Maps display positions to logical pages for one binding type. Logical head and page indices pass
 * through unchanged, and the logical tail is always page 0. The look-inside helpers count pages by
 * subtracting display numbers, and the next and previous page methods use the head and tail tests
 * below. This type never adds a dummy page or disables one.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

class MGBindingTypeRightNone implements MGPageManager.BindingInfo {

    /**
     * True only for page 0 when lookInside is exactly 1; for example page 0 with lookInside 0
     * gives false.
     */
    public static boolean isHeadSinglePage(int page, int lookInside) {
        return page == 0 && 1 == lookInside;
    }

    @Override
    public final int getLogicalHeadPage(int pageIndex) {
        return pageIndex;
    }

    @Override
    public final int getLogicalTailPage(int pageCount) {
        return 0;
    }

    @Override
    public final int getLogicalPage(int pageIndex, int lookInsideInfo) {
        return pageIndex;
    }

    /**
     * Rounds pageCount1 up to an even number: 5 becomes 6 and 4 stays 4.
     */
    @Override
    public final int getLookInsideOffset(int pageCount0, int pageCount1, int binding, int pageOrderRtl) {
        // ダミー追加によってlook insideの偶奇割り当てが変わらないようにする
        return ((pageCount1 & 0x01) != 0) ? (pageCount1 + 1) : pageCount1;
    }

    @Override
    public final int getLookInsideDummyType(int dummy0, int dummy1, int binding, int pageOrderRtl) {
        return 0;
    }

    @Override
    public final int convertLookInsidePage(int insideIndex, int dspNum0, int dspNum1, int binding, int pageOrderRtl) {
        // Counts back from dspNum1 by the distance past dspNum0; for example dspNum0 2, dspNum1 10
        // and insideIndex 5 give 10 - 3 = 7.
        return dspNum1 - (insideIndex - dspNum0);
    }

    @Override
    public final int getLookInsideTailPage(int insidePageCount, int dspNum0, int binding, int pageOrderRtl) {
        return insidePageCount - dspNum0;
    }

    @Override
    public final int getNextLogicalPage(int dspNum0, int dspNum1, int look_inside) {
        // Returns the difference of the two display numbers, so dspNum0 10 and dspNum1 3 give 7;
        // look_inside is ignored.
        return dspNum0 - dspNum1;
    }

    @Override
    public final int getPreviousLogicalPage(int dspNum0, int dspNum1, int look_inside) {
        int page = dspNum0 - dspNum1;
        // Steps one extra page back only in look-inside mode on a head page that is not also the
        // tail; for example dspNum0 5 and dspNum1 4 give 1, then 0.
        if (look_inside == 1 && !isLogicalTailPage(dspNum0, dspNum1, look_inside) && isLogicalHeadPage(dspNum0, dspNum1, look_inside)) {
            page = page - 1;
        }
        return page;
    }

    @Override
    public final boolean isLogicalHeadPage(int dspNum0, int dspNum1, int look_inside) {
        // A head page has equal display numbers, or with look_inside 1 has dspNum1 one below
        // dspNum0.
        return dspNum0 == dspNum1 || (look_inside == 1 && dspNum0 - 1 == dspNum1);
    }

    @Override
    public final boolean isLogicalTailPage(int dspNum0, int dspNum1, int look_inside) {
        // A tail page has dspNum1 0, or -1 when look_inside is 1.
        return dspNum1 == 0 || (look_inside == 1 && -1 == dspNum1);
    }

    @Override
    public final boolean isDisabledLookInsidePage(int logicalPage, int pageCount, int lookInside) {
        return false;
    }
    @Override
    public final boolean isDisablePage(int pageCount, int dummyInfo) {
        return false;
    }
}
