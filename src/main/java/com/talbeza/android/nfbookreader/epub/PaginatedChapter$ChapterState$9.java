/*
 * Task that cancel runs on the sync executor. It acquires the renderer state and clears the
 * renderer's selection, and does nothing when the chapter state has no renderer state.
 */
package com.talbeza.android.nfbookreader.epub;

class PaginatedChapter$ChapterState$9 implements Runnable {
    final PaginatedChapter$ChapterState chapterState;

    PaginatedChapter$ChapterState$9(PaginatedChapter$ChapterState chapterState) {
        this.chapterState = chapterState;
    }

    @Override
    public void run() {
        if (chapterState.rendererState != null) {
            RenderingController$RendererState rendererState = chapterState.rendererState;
            rendererState.acquire();
            rendererState.renderer.clearSelection();
        }
    }
}
