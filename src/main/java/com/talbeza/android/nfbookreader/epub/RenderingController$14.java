/*
 * Listener that, once a renderer finishes, feeds the span class found at the stored point into the
 * future.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.PointF;

import com.talbeza.android.nfbookreader.concurrent.ThreadUtils;
import com.google.common.util.concurrent.SettableFuture;

class RenderingController$14 implements Renderer$RenderingListener {
	final RenderingController controller;
	final SettableFuture future;
	final PointF point;

	RenderingController$14(RenderingController controller, SettableFuture future, PointF point) {
		this.controller = controller;
		this.future = future;
		this.point = point;
	}

	@Override
	public final void onRenderingFinished(Renderer renderer) {
		// A failed render fails the future with a RuntimeException, so callers must handle an
		// exception rather than a null class.
		if (renderer.failed) {
			this.future.setException(new RuntimeException());
		} else {
			ThreadUtils.link(renderer.getSpanClass(this.point), this.future);
		}
	}
}
