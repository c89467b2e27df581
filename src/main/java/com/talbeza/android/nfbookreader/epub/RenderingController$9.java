/*
 * Listener that, once a renderer finishes, feeds the bookmark data for the stored rectangle into
 * the future, or fails the future with a RuntimeException if rendering failed.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;

import com.talbeza.android.nfbookreader.concurrent.ThreadUtils;
import com.google.common.util.concurrent.SettableFuture;

class RenderingController$9 implements Renderer$RenderingListener {
	final RenderingController controller;
	final SettableFuture future;
	final Rect rect;

	RenderingController$9(RenderingController controller, SettableFuture future, Rect rect) {
		this.controller = controller;
		this.future = future;
		this.rect = rect;
	}

	@Override
	public final void onRenderingFinished(Renderer renderer) {
		if (renderer.failed) {
			this.future.setException(new RuntimeException());
		} else {
			ThreadUtils.link(renderer.getBookmarkData(this.rect), this.future);
		}
	}
}
