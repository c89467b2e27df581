/*
 * Listener that reports to the callback the rectangle spanning the range between the two stored
 * strings once the renderer finishes, or null if rendering failed, without querying the renderer.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.ResultCallback;

class RenderingController$17 implements Renderer$RenderingListener {
	final RenderingController controller;
	final ResultCallback callback;
	final String first;
	final String second;

	RenderingController$17(RenderingController controller, ResultCallback callback, String first,
										  String second
										  ) {
		this.controller = controller;
		this.callback = callback;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void onRenderingFinished(Renderer renderer) {
		this.callback.onResult(renderer.failed ? null : renderer.getRangeRect(this.first,
																								this.second));
	}
}
