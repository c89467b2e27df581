/*
 * Reports page 1 as bookmarked only when the BookInfo in Config marks the book vertical; any other
 * page, or missing info, gives false.
 */
package com.talbeza.android.nfbookreader.ibunko;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;

final class FirstPageBookmarkCallback implements RendererBackedPage.Callback {
    @Override
    public final boolean isFirstPageBookmarked(int index) {
        if (index != 1) return false;

        BookInfo bookInfo = (BookInfo) Config.getInstance().get("BookInfo");
        boolean vertical = bookInfo == null ? false : bookInfo.vertical;
        return vertical;
    }
}
