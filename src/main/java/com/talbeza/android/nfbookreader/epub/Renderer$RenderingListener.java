package com.talbeza.android.nfbookreader.epub;

/**
 * Told once a renderer has finished its first rendering (or at once when it already has).
 */
public interface Renderer$RenderingListener {
    void onRenderingFinished(Renderer renderer);
}
