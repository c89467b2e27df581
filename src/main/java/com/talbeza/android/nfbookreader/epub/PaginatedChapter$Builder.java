package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;

import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;

/**
 * Collects what a chapter is built from; build() checks nothing beyond what the chapter needs.
 * rects and sides have one entry per page.
 */
final class PaginatedChapter$Builder {
    /** The content the chapter belongs to; it hears the chapter's events. */
    PaginatedEPUBContent content;
    RenderingController renderingController;
    ChapterLayout chapterLayout;
    /** The rendering summary of the chapter, or null for a chapter that was not rendered. */
    Renderer$RenderingSummary summary;
    /** Index of the chapter's first page. */
    int neighborIndex;
    /** The area of each page in the rendered document (null entries for a page without layout). */
    Rect[] rects;
    /** The side of the spread of each page. */
    PhysicalPageSide[] sides;
    PageProgressionDirection progressionDirection;
    int priority;
    LoadingImage$Builder loadingImageBuilder;
    DropShadowSet dropShadows;

    PaginatedChapter build() {
        if (content == null || renderingController == null || chapterLayout == null || rects == null
                || sides == null || progressionDirection == null || dropShadows == null) {
            throw new NullPointerException();
        }
        return new PaginatedChapter(this, (byte) 0);
    }
}
