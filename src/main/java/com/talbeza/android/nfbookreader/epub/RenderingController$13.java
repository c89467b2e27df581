/*
 * Listener that, once a renderer finishes, feeds the text found at the stored point into the
 * future.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.PointF;

import com.talbeza.android.nfbookreader.concurrent.ThreadUtils;
import com.google.common.util.concurrent.SettableFuture;

class RenderingController$13 implements Renderer$RenderingListener {
	final RenderingController controller;
	final SettableFuture future;
	final PointF point;

	RenderingController$13(RenderingController controller, SettableFuture future, PointF point) {
		this.controller = controller;
		this.future = future;
		this.point = point;
	}

	@Override
	public final void onRenderingFinished(Renderer renderer) {
		// A failed render fails the future with a RuntimeException, so callers must handle an
		// exception rather than a null text.
		if (renderer.failed) {
			this.future.setException(new RuntimeException());
		} else {
			ThreadUtils.link(renderer.getTextAt(this.point), this.future);
		}
	}
}
