/*
 * Bridges the preview renderer's all-loaded callback to a CountDownLatch, so a thread blocked on
 * that latch is released once every preview image has loaded.
 */
package com.talbeza.android.sh_bleach.common;

import com.talbeza.android.sh_bleach.store.PreviewRenderer$PreviewAllLoadedListener;

import java.util.concurrent.CountDownLatch;

/**
 * Ends MGPurchaseContentsManager.renderPreviewAndWait once every preview image is loaded.
 */
class MGPurchaseContentsManager$PreviewRenderListener implements PreviewRenderer$PreviewAllLoadedListener {
    final MGPurchaseContentsManager manager;
    final CountDownLatch latch;

    MGPurchaseContentsManager$PreviewRenderListener(MGPurchaseContentsManager manager, CountDownLatch latch) {
        this.manager = manager;
        this.latch = latch;
    }

    @Override
    public void onAllLoaded() {
        // Each call counts down once; once the latch reaches zero, further calls have no effect.
        this.latch.countDown();
    }
}
