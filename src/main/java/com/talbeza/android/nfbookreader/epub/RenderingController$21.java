/*
 * Runnable that stores the given content-message listener in the controller; renderers created
 * afterwards receive it, while existing renderers are not updated by this.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.ContentMessage;

class RenderingController$21 implements Runnable {
	final RenderingController controller;
	final ContentMessage.ContentMessageListener listener;

	RenderingController$21(RenderingController controller, ContentMessage.ContentMessageListener listener) {
		this.controller = controller;
		this.listener = listener;
	}

	@Override
	public void run() {
		controller.contentMessageListener = listener;
	}
}
