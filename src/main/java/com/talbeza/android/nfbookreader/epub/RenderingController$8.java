/*
 * Listener that, once a renderer finishes, asks it for the position of the fragment at the stored
 * path and lets the answer reach the callback as a message from a ResultHandler wrapping that
 * callback.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.ResultCallback;
import com.talbeza.android.nfbookreader.ResultHandler;

class RenderingController$8 implements Renderer$RenderingListener {
	final RenderingController controller;
	final ResultCallback callback;
	final String path;

	RenderingController$8(RenderingController controller, ResultCallback callback, String path) {
		this.controller = controller;
		this.callback = callback;
		this.path = path;
	}

	@Override
	public final void onRenderingFinished(Renderer renderer) {
		// A failed render answers the callback at once with null, without asking the renderer.
		if (renderer.failed) {
			this.callback.onResult(null);
		} else {
			ResultHandler handler = new ResultHandler(callback);
			renderer.getFragmentPosition(this.path, handler.obtainMessage());
		}
	}
}
