/*
 * Token holding one renderer locked for a caller: while it is held, the renderer stays in the
 * controller's locked set, which renderer removal and eviction skip. draw undoes the canvas's
 * horizontal scale and lets the renderer draw with that scale instead. release clears selection
 * and search, unlocks the renderer and destroys it if the controller has closed.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.talbeza.android.nfbookreader.concurrent.AbstractLockToken;
import com.talbeza.android.nfbookreader.rendering.DrawResult;
import com.talbeza.android.nfbookreader.rendering.SelectionListener;
import com.talbeza.util.epub.SpreadLayoutSpec$PageSide;
import com.talbeza.util.epub.SpreadLayoutSpec$RenditionLayout;

public final class RenderingController$RendererState extends AbstractLockToken {
	final RenderingController controller;
	final Renderer renderer;
	SelectionListener selectionListener;

	RenderingController$RendererState(RenderingController controller, Renderer renderer) {
		this.controller = controller;
		this.renderer = renderer;
	}

	int count;
	/** Number of chapter states whose custom view listener is on the renderer. */
	int customViewDepth;

	/** Checks, before the renderer is used, that the state is still held. */
	final void acquire() {
		this.checkNotReleased();
	}

	public final DrawResult draw(Renderer$SearchState searchState, Canvas canvas, SpreadLayoutSpec$PageSide pageSide, SpreadLayoutSpec$RenditionLayout renditionLayout, boolean isSecondaryTouch) {
		this.checkNotReleased();
		int count = canvas.save();
		Rect clipBounds = canvas.getClipBounds();
		float[] values = new float[9];
		canvas.getMatrix().getValues(values);
		float scaleX = values[Matrix.MSCALE_X];
		// Draw without the canvas scale; the renderer receives the scale instead.
		canvas.scale(1 / scaleX, 1 / scaleX);
		int clipRight;
		int clipLeft;
		// Both branches come to round(bound × scaleX): with scaleX 2 a right edge of 500 gives
		// 1000, with 0.5 it gives 250; these are compared with the clip bounds after the
		// scale-down.
		if (scaleX >= 1) {
			clipRight = Math.round(clipBounds.right + clipBounds.right * (scaleX - 1));
			clipLeft = Math.round(clipBounds.left + clipBounds.left * (scaleX - 1));
		} else {
			clipRight = Math.round(clipBounds.right - clipBounds.right * (1 - scaleX));
			clipLeft = Math.round(clipBounds.left - clipBounds.left * (1 - scaleX));
		}
		// Only a pre-paginated left page at a non-unit scale is shifted right, by the gap at the
		// right edge, else at the left edge, else by one pixel for a secondary touch.
		if (pageSide != null && renditionLayout != null && renditionLayout == SpreadLayoutSpec$RenditionLayout.PREPAGINATED && scaleX != 1) {
			if (pageSide == SpreadLayoutSpec$PageSide.LEFT) {
				if (clipRight != canvas.getClipBounds().right) {
					canvas.translate(Math.abs(clipRight - canvas.getClipBounds().right), 0);
				} else if (clipLeft != canvas.getClipBounds().left) {
					canvas.translate(Math.abs(clipLeft - canvas.getClipBounds().left), 0);
				} else if (isSecondaryTouch) {
					canvas.translate(1, 0);
				}
			}
		}
		DrawResult drawResult = renderer.draw(canvas,scaleX,searchState);
		// Restoring to the saved count undoes the scale and any shift, so the caller's canvas
		// comes back unchanged.
		canvas.restoreToCount(count);
		return drawResult;
	}

	@Override
	public final void release() {
		super.release();
		renderer.clearSelection();
		renderer.clearSearchState();
		controller.lockedRenderers.remove(renderer);
		if (controller.closed) {
			// RenderingController has been closed.
			// This renderer is no longer necessary.
			controller.renderers.remove(renderer);
			renderer.destroy();
		}
	}
}
