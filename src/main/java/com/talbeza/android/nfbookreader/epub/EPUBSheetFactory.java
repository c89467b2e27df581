/*
 * Wraps another sheet factory and, before delegating, records on each page whether it shares its
 * sheet with another page. A single-page sheet clears the flag, and a two-page sheet sets it on
 * each non-null page only when its partner is non-null too. Pages must be EPUBPage instances,
 * since both methods cast them.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.rendering.Page;
import com.talbeza.android.nfbookreader.rendering.Sheet;
import com.talbeza.android.nfbookreader.rendering.SheetFactory;

final class EPUBSheetFactory extends SheetFactory {

    private final SheetFactory<? super EPUBPage> delegate;

    public EPUBSheetFactory(SheetFactory<? super EPUBPage> delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Sheet createSheet(Page plainPage) {
        EPUBPage paginatedPage = (EPUBPage) plainPage;
        paginatedPage.spread = false;
        return delegate.createSheet(paginatedPage);
    }

    @Override
    public final Sheet createSheet(Page plainPage1, Page plainPage2) {
        EPUBPage paginatedPage1 = (EPUBPage) plainPage1;
        EPUBPage paginatedPage2 = (EPUBPage) plainPage2;
        if (paginatedPage1 != null) {
            paginatedPage1.spread = paginatedPage2 != null;
        }
        if (paginatedPage2 != null) {
            paginatedPage2.spread = paginatedPage1 != null;
        }
        return delegate.createSheet(paginatedPage1, paginatedPage2);
    }

}
