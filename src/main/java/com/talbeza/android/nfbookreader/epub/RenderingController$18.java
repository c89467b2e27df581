/*
 * Callable that returns the controller's current highlight set rendered as a string.
 */
package com.talbeza.android.nfbookreader.epub;

import java.util.concurrent.Callable;

class RenderingController$18 implements Callable {
	RenderingController controller;

	@Override
	public Object call() {
		return controller.highlights.toString();
	}
}
