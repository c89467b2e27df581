/*
 * Task that release runs on the sync executor to give up this chapter state's claim on the
 * chapter's shared renderer state.
 */
package com.talbeza.android.nfbookreader.epub;

import com.google.common.util.concurrent.Futures;

class PaginatedChapter$ChapterState$2 implements Runnable {
    final PaginatedChapter$ChapterState chapterState;

    PaginatedChapter$ChapterState$2(PaginatedChapter$ChapterState chapterState) {
        this.chapterState = chapterState;
    }

    @Override
    public void run() {
        // Release the shared renderer state once no chapter state uses it.
        PaginatedChapter chapter = chapterState.chapter;
        // PaginatedChapter$PageCallback$1 raised pendingCount once for each chapter state it
        // handed out. Going from 2 to 1 does nothing; only going from 1 to 0 schedules the
        // release.
        chapter.pendingCount = chapter.pendingCount - 1;
        if (chapter.pendingCount == 0) {
            Futures.addCallback(chapter.rendererStateFuturePair.stateFuture, new PaginatedChapter$4(chapter), RenderingController.asyncExecutor());
            // With the pair cleared, the next getChapterState creates a new pair and starts a new
            // render.
            chapter.rendererStateFuturePair = null;
        }
    }
}
