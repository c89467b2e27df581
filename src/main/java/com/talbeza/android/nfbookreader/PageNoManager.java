package com.talbeza.android.nfbookreader;

/**
 * Page numbering of a content: the first and last page numbers known so far (Integer.MIN_VALUE
 * while there are none), the count, and whether either end is final.
 */
public interface PageNoManager {
    int getFirstPageNo();

    int getLastPageNo();

    int getPageCount();

    boolean isAllFinalized();

    boolean isHeadFinalized();

    boolean isTailFinalized();
}
