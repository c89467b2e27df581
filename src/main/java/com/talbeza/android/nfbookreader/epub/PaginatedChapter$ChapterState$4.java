/*
 * Task that release runs on the sync executor to take this chapter state's content listener off
 * the renderer.
 */
package com.talbeza.android.nfbookreader.epub;

class PaginatedChapter$ChapterState$4 implements Runnable {
    final PaginatedChapter$ChapterState chapterState;

    PaginatedChapter$ChapterState$4(PaginatedChapter$ChapterState chapterState) {
        this.chapterState = chapterState;
    }

    @Override
    public void run() {
        chapterState.clearContentListener();
    }
}
