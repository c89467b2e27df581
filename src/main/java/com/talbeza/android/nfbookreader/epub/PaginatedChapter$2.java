package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.Log;
import com.google.common.util.concurrent.FutureCallback;

/**
 * Once the chapter has a renderer state, its pages can be drawn: the owner is told to draw them
 * again.
 */
class PaginatedChapter$2 implements FutureCallback<RenderingController$RendererState> {
    final PaginatedChapter chapter;

    PaginatedChapter$2(PaginatedChapter chapter) {
        this.chapter = chapter;
    }

    @Override
    public final void onSuccess(RenderingController$RendererState state) {
        chapter.callback.notifyChapterChanged(chapter);
    }

    @Override
    public final void onFailure(Throwable t) {
        Log.error("renderer state failed", t);
    }
}
