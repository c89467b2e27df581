/*
 * Collects a drawable, its position and the page it sits on, then builds a LoadingImage whose
 * bounds computeBounds works out once. Call setEPUBPageInfo before build whenever a drawable is
 * set, because the bounds need the chapter layout.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.talbeza.android.nfbookreader.rendering.GraphicsUtils;
import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;

public final class LoadingImage$Builder {
    /**
     * Copied into LoadingImage.index.
     */
    public int position;
    public Drawable drawable;

    public ChapterLayout chapterLayout;
    public PhysicalPageSide pageSide;

    public LoadingImage$Builder()
    {
        super();
        this.position = 0;
        this.drawable = null;
        this.chapterLayout = null;
        this.pageSide = null;
    }

    /**
     * Computes the drawable's bounds on the page; a drawable without intrinsic size fills the page.
     */
    static Rect computeBounds(LoadingImage$Builder builder) {
        Rect rect = null;
        if (builder.drawable != null) {
            rect = new Rect(0, 0, builder.drawable.getIntrinsicWidth(), builder.drawable.getIntrinsicHeight());
            // getIntrinsicWidth and getIntrinsicHeight return -1 for a drawable without a size,
            // which gives an empty rect, so the size comes from the chapter's paginationParameter
            // instead.
            if (rect.isEmpty()) {
                PaginationParameter parameter = builder.chapterLayout.paginationParameter;
                rect.set(0, 0, parameter.pageCount, parameter.pageHeight);
            }
            // The rect is mapped through the page layout's transform and rounded back into itself;
            // with no drawable the bounds stay null.
            PageLayout layout = new PageLayout(builder.chapterLayout, rect, builder.pageSide, null, true);
            RectF mapped = new RectF(rect);
            layout.transform.mapRect(mapped);
            GraphicsUtils.roundRect(mapped, rect);
        }
        return rect;
    }

    /** Sets the page the image is placed on; returns this builder. */
    public LoadingImage$Builder setEPUBPageInfo(ChapterLayout chapterLayout, PhysicalPageSide pageSide) {
        this.chapterLayout = chapterLayout;
        this.pageSide = pageSide;
        return this;
    }

    public LoadingImage build() {
        // LoadingImage ignores the byte argument.
        return new LoadingImage(this, (byte) 0);
    }
}
