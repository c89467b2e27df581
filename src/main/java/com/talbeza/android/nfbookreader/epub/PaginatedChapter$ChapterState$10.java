/*
 * Task that resume runs on the sync executor. If the chapter state has a renderer state, the task
 * acquires it and calls the renderer's endSelection; otherwise it does nothing.
 */
package com.talbeza.android.nfbookreader.epub;

class PaginatedChapter$ChapterState$10 implements Runnable {
    final PaginatedChapter$ChapterState chapterState;
    public PaginatedChapter$ChapterState$10(PaginatedChapter$ChapterState chapterState) {
        this.chapterState = chapterState;
    }

    @Override
    public void run() {
        if (chapterState.rendererState != null) {
            RenderingController$RendererState rendererState = chapterState.rendererState;

            rendererState.acquire();
            rendererState.renderer.endSelection();
        }
    }
}
