/*
 * Runnable that installs the given listener as the change listener of the controller's highlight
 * set; it attaches to whichever set instance is current when it runs.
 */
package com.talbeza.android.nfbookreader.epub;

class RenderingController$19 implements Runnable {
	final RenderingController controller;
	final HighlightSet$ChangeListener listener;

	RenderingController$19(RenderingController controller, HighlightSet$ChangeListener listener) {
		this.controller = controller;
		this.listener = listener;
	}

	@Override
	public void run() {
		controller.highlights.changeListener = listener;
	}
}
