/*
 * Listener that, once a renderer finishes, feeds the image source found at the stored point into
 * the future.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.PointF;

import com.talbeza.android.nfbookreader.concurrent.ThreadUtils;
import com.google.common.util.concurrent.SettableFuture;

class RenderingController$15 implements Renderer$RenderingListener {
	final RenderingController controller;
	final SettableFuture future;
	final PointF point;

	RenderingController$15(RenderingController controller, SettableFuture future, PointF point) {
		this.controller = controller;
		this.future = future;
		this.point = point;
	}

	@Override
	public final void onRenderingFinished(Renderer renderer) {
		// A failed render completes the future with null instead of an exception, so callers treat
		// it as no result.
		if (renderer.failed) {
			this.future.set(null);
		} else {
			ThreadUtils.link(renderer.getImageSource(this.point), this.future);
		}
	}
}
