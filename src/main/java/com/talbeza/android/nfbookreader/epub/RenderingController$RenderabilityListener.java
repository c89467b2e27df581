package com.talbeza.android.nfbookreader.epub;

/**
 * Told when a document that was waiting for resources can be rendered.
 */
interface RenderingController$RenderabilityListener {
    void onRenderabilityChanged(String path);
}
