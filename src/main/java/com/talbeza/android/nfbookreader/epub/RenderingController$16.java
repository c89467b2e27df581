/*
 * Listener that reports the text inside the stored rectangle to the callback once the renderer
 * finishes; a failed render reports null, and the callback is called directly, with no future.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;

import com.talbeza.android.nfbookreader.ResultCallback;

class RenderingController$16 implements Renderer$RenderingListener {
	final RenderingController controller;
	final ResultCallback callback;
	final Rect rect;

	RenderingController$16(RenderingController controller, ResultCallback callback, Rect rect) {
		this.controller = controller;
		this.callback = callback;
		this.rect = rect;
	}

	@Override
	public final void onRenderingFinished(Renderer renderer) {
		this.callback.onResult(renderer.failed ? null :
												renderer.getAllText(this.rect));
	}
}
