/*
 * Turns the match rectangles of a findAll search into page indices. Each rectangle's center is
 * looked up with pageAt, and the finished int array goes to the wrapped callback.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;

import com.talbeza.android.nfbookreader.ResultCallback;

class PaginatedChapter$1 implements ResultCallback<Rect[]> {
    final PaginatedChapter chapter;
    final ResultCallback callback;

    PaginatedChapter$1(PaginatedChapter chapter, ResultCallback callback) {
        this.chapter = chapter;
        this.callback = callback;
    }

    @Override
    public final void onResult(Rect[] result) {
        int pageIndices[];
        if (result == null) {
            // A null result gives the callback an empty array, not null.
            pageIndices = new int[0];
        } else {
            pageIndices = new int[result.length];
            for (int i = 0; i < result.length; ++i) {
                Rect rect = result[i];
                EPUBPage page = chapter.pageAt(rect.centerX(), rect.centerY());
                int pageIndex;
                if (page != null) {
                    pageIndex = page.pageIndex;
                } else if (i > 0) {
                    pageIndex = pageIndices[i - 1];
                } else {
                    // A first match on no page gets Integer.MIN_VALUE, and any unmatched matches
                    // right after it copy that value.
                    pageIndex = Integer.MIN_VALUE;
                }
                pageIndices[i] = pageIndex;
            }
        }

        callback.onResult(pageIndices);
    }
}
