/*
 * Runnable that stores the given callback in the controller; renderers reach it through the
 * controller's adapter, which returns null while no callback is set.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;

class RenderingController$20 implements Runnable {
	final RenderingController controller;
	final VideoSettingCallback callback;

	RenderingController$20(RenderingController controller, VideoSettingCallback callback) {
		this.controller = controller;
		this.callback = callback;
	}

	@Override
	public void run() {
		controller.videoSettingCallback = callback;
	}
}
