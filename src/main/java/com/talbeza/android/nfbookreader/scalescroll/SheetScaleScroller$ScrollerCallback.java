/*
 * Relays SheetScrollAnimator callbacks to SheetScaleScroller's callback, each method forwarding to
 * one outer method, several under other names (onScrollBlocked to onScaleChanged, onScrollFinished
 * to onZoomEnd, onScrolling to onReachEdge). getSheetRect also passes the sheet rectangle through
 * scaleRectF with the current scale, so it follows the zoomed content.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.graphics.RectF;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageView$ScrollState;
import com.talbeza.android.nfbookreader.rendering.GraphicsUtils;

final class SheetScaleScroller$ScrollerCallback implements SheetScrollAnimator.Callback {

	final SheetScaleScroller scroller;

	SheetScaleScroller$ScrollerCallback(SheetScaleScroller sc) {
		this.scroller = sc;
	}

	@Override
	public boolean canScroll(LogicalDirection direction) {
		return scroller.callback.canMoveTo(direction);
	}

	@Override
	public void onScrollStart(PageView$ScrollState s) {
		scroller.callback.onScrollStateChanged(s);
	}

	@Override
	public void onScrollBlocked(LogicalDirection direction) {
		scroller.callback.onScaleChanged();
	}

	@Override
	public void onScrollFinished() {
		scroller.callback.onZoomEnd();
	}

	@Override
	public void onAutoSwitch(LogicalDirection direction) {
		scroller.callback.onSheetEntered(direction);
	}

	@Override
	public RectF getSheetRect(LogicalDirection direction) {
		RectF rect = scroller.callback.getSheetBounds(direction);
		// A null rect means there is no sheet, and null is returned without scaling.
		if (rect == null) {
			return null;
		}
		GraphicsUtils.scaleRectF(rect, scroller.scale);
		return rect;
	}

	@Override
	public void onAnimationUpdate(boolean on) {
		scroller.callback.onAnimatingChanged(on);
	}

	@Override
	public void onScrolling() {
		scroller.callback.onReachEdge();
	}
}
