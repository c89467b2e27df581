/*
 * Presents an iBunko book as paginated content. At construction it fills a SheetList with one
 * RendererBackedPage per renderer page and places each page on a logical side derived from its
 * page type. The direction from IBunkoBook.defaultProgressionDirection() sets up the sheet factory
 * and is read again on each later request. Page numbering and sheet lookups are served from that
 * one SheetList, indexes come from the book, and no search manager is provided.
 */
package com.talbeza.android.nfbookreader.ibunko;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.SearchManager;
import com.talbeza.android.nfbookreader.rendering.LogicalPageSide;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.android.nfbookreader.rendering.Sheet;
import com.talbeza.android.nfbookreader.rendering.SheetFactory$StandardSheetFactory;
import com.talbeza.android.nfbookreader.rendering.SheetList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A common {@link PaginatedContent} for iBunko.
 */
public class IBunkoPaginatedContent<R extends PreanalyzingRenderer> extends PaginatedContent {
    private final IBunkoBook<R> book;
    private final SheetList<RendererBackedPage<R>> sheets;

    public IBunkoPaginatedContent(IBunkoBook<R> book) {
        PageProgressionDirection direction = IBunkoBook.defaultProgressionDirection();
        boolean leftToRight;
        // The sheet factory takes a boolean, so only the two horizontal directions are accepted;
        // any other value throws.
        switch (direction) {
            case LEFT_TO_RIGHT:
                leftToRight = true;
                break;
            case RIGHT_TO_LEFT:
                leftToRight = false;
                break;
            default:
                throw new IllegalArgumentException("direction=" + direction);
        }

        this.book = book;
        this.sheets = new SheetList<>(new SheetFactory$StandardSheetFactory(leftToRight, false));
        populateSheets(sheets, book);
    }

    /**
     * Pages are numbered from 1 to renderer.pageCount; a count of 0, or -1 while unknown, adds no
     * pages.
     */
    private static <R extends PreanalyzingRenderer> void populateSheets(SheetList<? super RendererBackedPage<R>> sheets, IBunkoBook<R> book) {
        RendererBackedPage.Callback callback = new FirstPageBookmarkCallback();

        int pageCount = book.renderer.pageCount;
        for (int i = 1; i <= pageCount; ++i) {
            RendererBackedPage<R> page = new RendererBackedPage<>(i, book, callback);
            LogicalPageSide where;
            // A single-page renderer puts every page on a spread, ignoring page types.
            if (page.book.renderer.singlePage) {
                where = LogicalPageSide.SPREAD;
            } else {
                // BACKWARD maps to VERSO and FORWARD to RECTO; UNKNOWN is placed like SPREAD.
                switch (page.getPageType()) {
                    case BACKWARD:
                        where = LogicalPageSide.VERSO;
                        break;
                    case FORWARD:
                        where = LogicalPageSide.RECTO;
                        break;
                    case SPREAD:
                    case UNKNOWN:
                        where = LogicalPageSide.SPREAD;
                        break;
                    default:
                        throw new AssertionError();
                }
            }
            sheets.addPage(page, where);
        }
        // Both ends are finalized only after every page has been added.
        sheets.finalizeHead();
        sheets.finalizeTail();
    }

    /**
     * Delegates to {@link IBunkoBook#intValueOf(Serializable)}.
     */
    @Override
    public final int indexOf(Serializable pageIndex) {
        // Any position that is not an Integer gives Integer.MIN_VALUE.
        return book.intValueOf(pageIndex);
    }

    @Override
    public final PageNoManager getPageNoManager() {
        return sheets;
    }

    @Override
    public final Sheet getSheet(int sheetIndex) {
        return sheets.findSheet(sheetIndex);
    }

    @Override
    public final PageProgressionDirection getProgressionDirection() {
        // The direction is read from Config on each call rather than stored.
        return IBunkoBook.defaultProgressionDirection();
    }

    @Override
    public final List<Index> getIndices() {
        Index[] indices = book.getIndexes();
        // A null or empty array gives an empty list; otherwise the indexes are copied into a new
        // list.
        if (indices == null || indices.length == 0) return Collections.emptyList();
        List<Index> indexList = new ArrayList<>(indices.length);
        Collections.addAll(indexList, indices);
        return indexList;
    }

    @Override
    public final SearchManager getSearchManager() {
        return null;
    }

}
