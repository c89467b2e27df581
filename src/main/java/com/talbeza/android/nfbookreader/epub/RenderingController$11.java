/*
 * Listener that, once a renderer finishes, feeds the element rectangle looked up by the stored
 * text into the future, or fails the future with a RuntimeException if rendering failed.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.concurrent.ThreadUtils;
import com.google.common.util.concurrent.SettableFuture;

class RenderingController$11 implements Renderer$RenderingListener {
	final RenderingController controller;
	final SettableFuture future;
	final String text;

	RenderingController$11(RenderingController controller, SettableFuture future, String text) {
		this.controller = controller;
		this.future = future;
		this.text = text;
	}

	@Override
	public final void onRenderingFinished(Renderer renderer) {
		if (renderer.failed) {
			this.future.setException(new RuntimeException());
		} else {
			ThreadUtils.link(renderer.getElementRect(this.text), this.future);
		}
	}
}
