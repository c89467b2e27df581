package com.talbeza.android.nfbookreader.epub;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

/**
 * The renderer state shared by the chapter states of a chapter: the request to the rendering
 * controller (done when the controller has answered, with a state or null) and the future that
 * gets the state once there is one.
 */
final class PaginatedChapter$RendererStateFuturePair {
    final ListenableFuture<RenderingController$RendererState> pendingFuture;
    final SettableFuture<RenderingController$RendererState> stateFuture;

    PaginatedChapter$RendererStateFuturePair(ListenableFuture<RenderingController$RendererState> pendingFuture,
            SettableFuture<RenderingController$RendererState> stateFuture) {
        this.pendingFuture = pendingFuture;
        this.stateFuture = stateFuture;
    }
}
