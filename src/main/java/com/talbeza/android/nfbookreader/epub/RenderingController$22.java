/*
 * Runnable that creates a WebView on the controller's context only to set the current font set on
 * it; the view itself is not kept.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nflifebrowser.webkit.WebView;

class RenderingController$22 implements Runnable {
	final RenderingController controller;
	final String fontSet;

	RenderingController$22(RenderingController controller, String fontSet) {
		this.controller = controller;
		this.fontSet = fontSet;
	}

	@Override
	public void run() {
		WebView webView = new WebView(controller.context);
		webView.setCurrentFontSet(this.fontSet);
	}
}
