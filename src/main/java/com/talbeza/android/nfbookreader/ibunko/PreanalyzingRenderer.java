package com.talbeza.android.nfbookreader.ibunko;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.BookInfo$PageLayout;
import com.talbeza.android.ibunko.BookInfo$PageDirection;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.nfbookreader.Renderer;
import com.talbeza.android.nfbookreader.Renderer$PageType;

/**
 * Specialized base class for Renderers.
 * <p/>
 * A {@link PreanalyzingRenderer} computes pageTypes in advance and then can only look them up.
 */
public abstract class PreanalyzingRenderer extends Renderer {
    /**
     * Page count, or -1 while it is not known.
     */
    public int pageCount = -1;
    /**
     * Array of {@link #pageCount size} or {@code null}.
     */
    public Renderer$PageType[] pageTypes = null;


    /**
     * Resolves the {@link Renderer$PageType} of a page from the type of the page before it
     * and the page layout and direction in the book info.
     */
    public Renderer$PageType resolvePageType(int pageIndex0, Renderer$PageType lastPageType) {
        // Defaults when no book info exists: EVEN layout and a direction other than TO_LEFT.
        boolean lhs1stBook0 = true, orderOk0 = false;
        BookInfo book = (BookInfo) Config.getInstance().getObject("BookInfo", (Object) null);
        if (book != null) {
            lhs1stBook0 = book.pageLayout == BookInfo$PageLayout.EVEN;
            orderOk0 = book.pageDirection != BookInfo$PageDirection.TO_LEFT;
        }
        // With the defaults the first page is FORWARD, then pages alternate BACKWARD, FORWARD, and
        // so on.
        if (pageIndex0 == 0) {
            return orderOk0 == lhs1stBook0 ? Renderer$PageType.BACKWARD : Renderer$PageType.FORWARD;
        } else if (pageIndex0 == 1 && lastPageType == Renderer$PageType.SPREAD) {
            return lhs1stBook0 ? Renderer$PageType.BACKWARD : Renderer$PageType.FORWARD;
        } else {
            // A SPREAD counts like FORWARD; BACKWARD and UNKNOWN are followed by FORWARD.
            return lastPageType == Renderer$PageType.FORWARD || lastPageType == Renderer$PageType.SPREAD ? Renderer$PageType.BACKWARD : Renderer$PageType.FORWARD;
        }
    }

    /**
     * Look up a {@link Renderer$PageType} prepared by {@link #computePageTypes(Renderer$PageType)}.
     *
     * @param pageIndex1    a one-indexed page number
     * @param autoTwoPages1 if true, {@link Renderer$PageType#SPREAD} is returned for any valid page
     * @return the prepared value, or {@link Renderer$PageType#UNKNOWN}
     */
    public Renderer$PageType getPageTypeAt(int pageIndex1, boolean autoTwoPages1) {
        Renderer$PageType pageType = null;
        if (pageTypes == null) {
            pageType = Renderer$PageType.UNKNOWN;
        } else if (0 <= pageIndex1 - 1 && pageIndex1 - 1 < pageCount) {
            pageType = autoTwoPages1 ? Renderer$PageType.SPREAD : pageTypes[pageIndex1 - 1];
        } else {
            pageType = Renderer$PageType.UNKNOWN;
        }
        return pageType;
    }

    /**
     * Obtain an array of page-types and save it to {@link #pageTypes}.
     */
    public final Renderer$PageType[] computePageTypes(Renderer$PageType lastPageType) {
        // Requires pageCount of at least 1: 0 fails on the first store and -1 on allocation.
        pageTypes = new Renderer$PageType[pageCount];

        pageTypes[0] = resolvePageType(0, lastPageType);
        for (int i = 1; i < pageCount; ++i) {
            // Each type depends on the previous one, so the order is fixed.
            pageTypes[i] = resolvePageType(i, pageTypes[i - 1]);
        }

        return pageTypes;
    }
}
