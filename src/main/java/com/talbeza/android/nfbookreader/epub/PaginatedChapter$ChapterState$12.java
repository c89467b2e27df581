/*
 * Task that dispatchSelection posts to the async executor. It acquires the renderer state and
 * passes the selection motion event to the renderer, and it drops the event while the chapter
 * state has no renderer state.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;

class PaginatedChapter$ChapterState$12 implements Runnable {
    final PaginatedChapter$ChapterState chapterState;
    final SelectionMotionEvent event;

    PaginatedChapter$ChapterState$12(PaginatedChapter$ChapterState chapterState, SelectionMotionEvent event) {
        this.chapterState = chapterState;
        this.event = event;
    }

    @Override
    public void run() {
        if (chapterState.rendererState != null) {
            RenderingController$RendererState rendererState = chapterState.rendererState;
            SelectionMotionEvent selectionMotionEvent = event;
            rendererState.acquire();
            rendererState.renderer.dispatchSelectionEvent(selectionMotionEvent);
        }
    }
}
