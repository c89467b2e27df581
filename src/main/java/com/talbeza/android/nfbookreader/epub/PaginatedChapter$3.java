/*
 * Handles the outcome of the render that startRenderer starts. On success, a non-null renderer
 * state completes the given future, while a null state leaves the future unset. On either outcome
 * the chapter's rendering flag is cleared, so onRenderabilityChanged can start a new render.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.concurrent.SuccessCallback;
import com.google.common.util.concurrent.SettableFuture;

class PaginatedChapter$3 extends SuccessCallback {
    final PaginatedChapter chapter;
    final SettableFuture future;

    PaginatedChapter$3(PaginatedChapter chapter, SettableFuture future) {
        super();
        this.chapter = chapter;
        this.future = future;
    }

    @Override
    public final void onSuccess(Object object) {
        RenderingController$RendererState rendererState = (RenderingController$RendererState) object;
        if (rendererState != null) {
            future.set(rendererState);
        }

        chapter.rendering = false;
    }

    @Override
    public final void onFailure(Throwable throwable) {
        // The flag is cleared before the inherited failure handling runs, so it is reset even if
        // that handling throws.
        chapter.rendering = false;
        super.onFailure(throwable);
    }
}
