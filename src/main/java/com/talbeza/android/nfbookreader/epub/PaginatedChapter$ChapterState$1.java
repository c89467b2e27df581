/*
 * Runs as the callback of a renderer-state future. On success it stores the state, even a null
 * one, and passes any listeners recorded on the chapter state back through the chapter state's
 * static setters.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.Log;
import com.google.common.util.concurrent.FutureCallback;

/**
 * Gives the chapter state the shared renderer state when it arrives, and hands the renderer the
 * listeners set on the chapter state before then.
 */
class PaginatedChapter$ChapterState$1 implements FutureCallback<RenderingController$RendererState> {
    final PaginatedChapter$ChapterState chapterState;
    final PaginatedChapter chapter;

    PaginatedChapter$ChapterState$1(PaginatedChapter$ChapterState chapterState, PaginatedChapter chapter) {
        this.chapterState = chapterState;
        this.chapter = chapter;
    }

    @Override
    public void onSuccess(RenderingController$RendererState state) {
        // Assigned even when null, which replaces any earlier state; the listeners below are
        // passed on only for a non-null state.
        chapterState.rendererState = state;
        if (state != null) {
            if (chapterState.contentListener != null) {
                PaginatedChapter$ChapterState.setContentListener(chapterState, chapterState.contentListener);
            }
            if (chapterState.customViewListener != null) {
                PaginatedChapter$ChapterState.setCustomViewListener(chapterState, chapterState.customViewListener);
            }
        }
    }

    @Override
    public void onFailure(Throwable t) {
        // A failure leaves rendererState and the recorded listeners as they were; only a log entry
        // is written.
        Log.error("renderer state failed", t);
    }
}
