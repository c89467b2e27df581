/*
 * Forwards highlight additions and removals, as JSON strings, to a HighlightChangeListener,
 * running each call on the given executor rather than on the thread that reported the change.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.rendering.HighlightChangeListener;

import java.util.concurrent.Executor;

import org.json.JSONObject;

final class RenderingController$HighlightListenerAdapter implements HighlightSet$ChangeListener {
	final HighlightChangeListener changeListener;
	private final Executor executor;

	RenderingController$HighlightListenerAdapter(HighlightChangeListener listener, Executor executor) {
		this.changeListener = listener;
		this.executor = executor;
	}

	@Override
	public final void onHighlightAdded(JSONObject highlight) {
		// The JSON is turned into a string before posting, so the task carries the highlight as it
		// was when reported.
		final String json = highlight.toString();
		Runnable command = new Runnable() {
			@Override
			public void run() {
				changeListener.onHighlightChanged(json);
			}
		};
		executor.execute(command);
	}

	@Override
	public final void onHighlightRemoved(JSONObject highlight) {
		final String string = highlight.toString();
		Runnable command = new Runnable() {
			@Override
			public void run() {
				changeListener.onHighlightRemoved(string);
			}
		};
		executor.execute(command);
	}
}
