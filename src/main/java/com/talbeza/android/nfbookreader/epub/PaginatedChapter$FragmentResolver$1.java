package com.talbeza.android.nfbookreader.epub;

import android.graphics.Point;

import com.google.common.util.concurrent.FutureCallback;

/**
 * Delivers the page at the point a position ("-acs-position-") resolved to, or the first page when
 * it resolved to none.
 */
class PaginatedChapter$FragmentResolver$1 implements FutureCallback<Point> {
    final PaginatedChapter$FragmentResolver resolver;

    PaginatedChapter$FragmentResolver$1(PaginatedChapter$FragmentResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void onSuccess(Point point) {
        if (point != null) {
            resolver.deliverPageAt(point.x, point.y);
        } else {
            resolver.callback.onResult(resolver.chapter.getFirstPage());
        }
    }

    @Override
    public void onFailure(Throwable t) {
        resolver.callback.onResult(resolver.chapter.getFirstPage());
    }
}
