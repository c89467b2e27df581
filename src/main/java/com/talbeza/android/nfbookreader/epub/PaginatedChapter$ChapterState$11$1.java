package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.BookContentMotionEvent;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;

/**
 * Passes the renderer's user events to the chapter state's listener at the time of the event.
 */
class PaginatedChapter$ChapterState$11$1 implements UserEventListener {
    final PaginatedChapter$ChapterState$11 task;

    PaginatedChapter$ChapterState$11$1(PaginatedChapter$ChapterState$11 task) {
        this.task = task;
    }

    @Override
    public void onEvent(BookContentMotionEvent event) {
        UserEventListener listener = task.chapterState.userEventListener;
        if (listener != null) {
            listener.onEvent(event);
        }
    }
}
