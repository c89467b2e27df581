package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.rendering.CustomViewListener;

/**
 * Sets the custom view listener of a chapter state on the sync executor.
 */
class PaginatedChapter$ChapterState$7 implements Runnable {
    final PaginatedChapter$ChapterState chapterState;
    final CustomViewListener listener;

    PaginatedChapter$ChapterState$7(PaginatedChapter$ChapterState chapterState, CustomViewListener listener) {
        this.chapterState = chapterState;
        this.listener = listener;
    }

    @Override
    public void run() {
        PaginatedChapter$ChapterState.setCustomViewListener(chapterState, listener);
    }
}
