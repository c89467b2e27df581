/*
 * Forwards one scroll state to the current renderer, acquiring the renderer state first; when it
 * runs with no renderer state, the scroll state is discarded, not queued.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.PageView$ScrollState;

/**
 * Passes the scroll state to the renderer; dropped while no renderer state exists.
 */
class PaginatedChapter$ChapterState$14 implements Runnable {
    final PaginatedChapter$ChapterState chapterState;
    final PageView$ScrollState scrollState;

    PaginatedChapter$ChapterState$14(PaginatedChapter$ChapterState chapterState, PageView$ScrollState scrollState) {
        this.chapterState = chapterState;
        this.scrollState = scrollState;
    }

    @Override
    public void run() {
        if (chapterState.rendererState != null) {
            // Read into a local so that acquire and the renderer call use one state object.
            RenderingController$RendererState rendererState = chapterState.rendererState;
            rendererState.acquire();
            rendererState.renderer.setScrollState(scrollState);
        }
    }
}
