/*
 * Releases the renderer state once the chapter's shared state future completes.
 * PaginatedChapter$ChapterState$2 attaches it when the last chapter state goes away, and a null
 * state is skipped.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.concurrent.SuccessCallback;

class PaginatedChapter$4 extends SuccessCallback {
    final PaginatedChapter chapter;

    PaginatedChapter$4(PaginatedChapter chapter) {
        super();
        this.chapter = chapter;
    }

    @Override
    public final void onSuccess(Object object) {
        RenderingController$RendererState rendererState = (RenderingController$RendererState) object;
        if (rendererState != null) {
            rendererState.release();
        }
    }
}
