/*
 * Reads the chapter state's selectionListener field on each callback instead of holding a
 * listener, so replacing or clearing that field redirects or silences later events without
 * registering again with the renderer.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.rendering.SelectionListener;
import com.talbeza.android.nfbookreader.rendering.SelectionListener$SelectionState;

/**
 * Passes the selection events of the renderer to the chapter state's listener at the time of the
 * event.
 */
final class PaginatedChapter$ChapterState$SelectionHandler implements SelectionListener {
    final PaginatedChapter$ChapterState chapterState;

    private PaginatedChapter$ChapterState$SelectionHandler(PaginatedChapter$ChapterState chapterState) {
        this.chapterState = chapterState;
    }

    /**
     * The byte parameter is unused; it only gives a constructor reachable from other classes,
     * since the one-argument constructor is private.
     */
    PaginatedChapter$ChapterState$SelectionHandler(PaginatedChapter$ChapterState chapterState, byte unused) {
        this(chapterState);
    }

    @Override
    public void onSelectionChanged(SelectionListener$SelectionState state) {
        // Read once into a local so the null check and the call see the same listener.
        SelectionListener listener = chapterState.selectionListener;
        if (listener != null) {
            listener.onSelectionChanged(state);
        }
    }

    @Override
    public void onTextSelected(String text) {
        SelectionListener listener = chapterState.selectionListener;
        if (listener != null) {
            listener.onTextSelected(text);
        }
    }
}
