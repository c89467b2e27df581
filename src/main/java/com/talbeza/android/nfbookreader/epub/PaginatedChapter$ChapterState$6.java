/*
 * Task that release runs on the sync executor to clear this chapter state's custom view listener
 * and give back its share of customViewDepth.
 */
package com.talbeza.android.nfbookreader.epub;

class PaginatedChapter$ChapterState$6 implements Runnable {
    final PaginatedChapter$ChapterState chapterState;

    PaginatedChapter$ChapterState$6(PaginatedChapter$ChapterState chapterState) {
        this.chapterState = chapterState;
    }

    @Override
    public void run() {
        chapterState.clearCustomViewListener();
    }
}
