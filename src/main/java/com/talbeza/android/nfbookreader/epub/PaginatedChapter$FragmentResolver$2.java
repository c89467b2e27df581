package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;

import com.google.common.util.concurrent.FutureCallback;

/**
 * Delivers the page at the top-left corner of the element an id resolved to, or the first page
 * when there is no such element.
 */
class PaginatedChapter$FragmentResolver$2 implements FutureCallback<Rect> {
    final PaginatedChapter$FragmentResolver resolver;

    PaginatedChapter$FragmentResolver$2(PaginatedChapter$FragmentResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void onSuccess(Rect rect) {
        if (rect != null) {
            resolver.deliverPageAt(rect.left, rect.top);
        } else {
            resolver.callback.onResult(resolver.chapter.getFirstPage());
        }
    }

    @Override
    public void onFailure(Throwable t) {
        resolver.callback.onResult(resolver.chapter.getFirstPage());
    }
}
