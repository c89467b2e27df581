/*
 * Callable that getChapterState runs on the sync executor to hand out the chapter's shared
 * renderer state pair. While the pair is null, it creates a pending future and attaches
 * PaginatedChapter$2 to it. It then starts a render through startRenderer and stores both futures
 * as the new pair. Later calls reuse the stored pair.
 */
package com.talbeza.android.nfbookreader.epub;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.Callable;

class PaginatedChapter$PageCallback$1 implements Callable<PaginatedChapter$RendererStateFuturePair> {
    final PaginatedChapter$PageCallback callback;

    PaginatedChapter$PageCallback$1(PaginatedChapter$PageCallback callback) {
        this.callback = callback;
    }

    @Override
    public PaginatedChapter$RendererStateFuturePair call() {
        // Share one renderer state among all chapter states of the chapter.
        if (callback.chapter.rendererStateFuturePair == null) {
            SettableFuture future = SettableFuture.create();
            Futures.addCallback(future, new PaginatedChapter$2(callback.chapter), RenderingController.asyncExecutor());
            ListenableFuture<RenderingController$RendererState> rendererState = callback.chapter.startRenderer((SettableFuture<RenderingController$RendererState>) future);
            callback.chapter.rendererStateFuturePair = new PaginatedChapter$RendererStateFuturePair(rendererState, future);
        }
        // Each call adds one user. PaginatedChapter$ChapterState$2 takes one away on release, and
        // the pair is dropped when the count reaches 0.
        ++callback.chapter.pendingCount;
        return callback.chapter.rendererStateFuturePair;
    }
}
