/*
 * Listener that, once a renderer finishes, feeds the bookmark point for the stored width and
 * height into the future, or fails the future with a RuntimeException if rendering failed.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.concurrent.ThreadUtils;
import com.google.common.util.concurrent.SettableFuture;

class RenderingController$10 implements Renderer$RenderingListener {
	final RenderingController controller;
	final SettableFuture future;
	final int width;
	final int height;

	RenderingController$10(RenderingController controller,
										  SettableFuture future,
										  int width,
										  int height
										  ) {
		this.controller = controller;
		this.future = future;
		this.width = width;
		this.height = height;
	}

	@Override
	public final void onRenderingFinished(Renderer renderer) {
		// On failure the renderer is never queried, so the waiting caller gets an exception
		// instead of a point.
		if (renderer.failed) {
			this.future.setException(new RuntimeException());
		} else {
			ThreadUtils.link(renderer.getBookmarkPoint(this.width, this.height), this.future);
		}
	}
}
