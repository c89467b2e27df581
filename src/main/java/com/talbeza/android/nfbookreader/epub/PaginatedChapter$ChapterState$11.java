/*
 * Task that dispatchMotionEvent posts to the async executor to pass a relocated motion event to
 * the renderer. When the chapter state has no renderer state, the event is dropped.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;

class PaginatedChapter$ChapterState$11 implements Runnable {
    final PaginatedChapter$ChapterState chapterState;
    final RelocatedMotionEvent event;

    PaginatedChapter$ChapterState$11(PaginatedChapter$ChapterState chapterState, RelocatedMotionEvent event) {
        this.chapterState = chapterState;
        this.event = event;
    }

    @Override
    public void run() {
        if (chapterState.rendererState != null) {
            RenderingController$RendererState rendererState = chapterState.rendererState;
            rendererState.acquire();

            // The user event listener is set again on every dispatch, and always before the event
            // is passed to the renderer.
            rendererState.renderer.setUserEventListener(new PaginatedChapter$ChapterState$11$1(this));

            RelocatedMotionEvent relocatedMotionEvent = event;
            rendererState.renderer.dispatchMotionEvent(relocatedMotionEvent);
        }
    }
}
