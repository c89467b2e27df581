/*
 * Selection listener that forwards selection changes and selected text to the owning state's
 * selectionListener, doing nothing while that is null.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.rendering.SelectionListener;
import com.talbeza.android.nfbookreader.rendering.SelectionListener$SelectionState;

class RenderingController$RendererState$1 implements SelectionListener {
	final RenderingController$RendererState owner;

	RenderingController$RendererState$1(RenderingController$RendererState state) {
		this.owner = state;
	}

	@Override
	public final void onSelectionChanged(SelectionListener$SelectionState state) {
		if (this.owner.selectionListener != null) {
			this.owner.selectionListener.onSelectionChanged(state);
		}
	}

	@Override
	public final void onTextSelected(String text) {
		// The renderer's selection is cleared before the text is passed on, even when no listener
		// is set.
		this.owner.renderer.clearSelection();
		if (this.owner.selectionListener != null) {
			this.owner.selectionListener.onTextSelected(text);
		}
	}
}
