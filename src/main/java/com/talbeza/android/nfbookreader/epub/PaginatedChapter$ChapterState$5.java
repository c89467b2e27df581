/*
 * Captures one listener at construction and calls setContentListener with it only when the
 * runnable is run, so the change happens on whatever executor it is posted to.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.rendering.ContentChangedListener;

/**
 * Sets the content listener of a chapter state on the sync executor.
 */
class PaginatedChapter$ChapterState$5 implements Runnable {
    final PaginatedChapter$ChapterState chapterState;
    final ContentChangedListener listener;

    PaginatedChapter$ChapterState$5(PaginatedChapter$ChapterState chapterState, ContentChangedListener listener) {
        this.chapterState = chapterState;
        this.listener = listener;
    }

    @Override
    public void run() {
        PaginatedChapter$ChapterState.setContentListener(chapterState, listener);
    }
}
