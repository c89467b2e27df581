/*
 * Completion callback for the header render: it draws the rendered state onto the drawer's canvas
 * and releases it, then calls finish, which restores the canvas and counts down the latch.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.concurrent.SuccessCallback;

class HeaderDrawer$2 extends SuccessCallback {
    final HeaderDrawer drawer;

    HeaderDrawer$2(HeaderDrawer drawer)
    {
        super();
        this.drawer = drawer;
    }

    @Override
    public final void onSuccess(Object result) {
        RenderingController$RendererState rendererState = (RenderingController$RendererState) result;
        if (rendererState != null) {
            rendererState.draw(null, drawer.canvas, null, null, false);  // fully opaque
            rendererState.release();
        }
        // This runs even when the result is null, so threads waiting in awaitFinished are still
        // released.
        drawer.finish();
    }
}
