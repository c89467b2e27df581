/*
 * Relays SheetScaleScroller callbacks to the host's SheetPlacer$Callback, each method forwarding
 * to one host method, some under other names (isAtLimit asks canScrollBackward, onFlingStart calls
 * onFlingEnd). getSheetBounds does more: it asks the host for the sheet rectangle at the centre of
 * the visible rect, then converts it into internal coordinates.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageView$ScrollState;

/**
 * SheetScaleScroller からの呼び出しを SheetPlacer のコールバックへ中継し、座標を内部座標系に合わせる
 */
final class SheetPlacer$ScaleScrollerCallback implements SheetScaleScroller$Callback {

	final SheetPlacer placer;

	SheetPlacer$ScaleScrollerCallback(SheetPlacer p) {
		placer = p;
	}

	@Override
	public RectF getSheetBounds(LogicalDirection direction) {
		RectF visibleRect = placer.getVisibleRect();
		// The centre is rounded because the host's getRectAt takes whole-pixel coordinates.
		int x = Math.round(visibleRect.centerX());
		int y = Math.round(visibleRect.centerY());
		Rect rect = placer.callback.getRectAt(direction, x, y);
		// A null rect means there is no sheet in that direction, and null is passed up unchanged.
		if (rect == null) {
			return null;
		}
		RectF r = new RectF(rect);
		SheetPlacer.toInternalRect(placer, r);
		return r;
	}

	@Override
	public void onScrollEnd() {
		placer.callback.onAnimationEnd();
	}

	@Override
	public void onSheetEntered(LogicalDirection direction) {
		placer.callback.onScrollToSheet(direction);
	}

	@Override
	public void onScaleChanged() {
		placer.callback.onScrollUpdated();
	}

	@Override
	public boolean isAtLimit() {
		return placer.callback.canScrollBackward();
	}

	@Override
	public void onFlingStart() {
		placer.callback.onFlingEnd();
	}

	@Override
	public boolean canMoveTo(LogicalDirection direction) {
		return placer.callback.canScroll(direction);
	}

	@Override
	public void onAnimatingChanged(boolean on) {
		placer.callback.onAnimationStateChanged(on);
	}

	@Override
	public void onZoomEnd() {
		placer.callback.onZoomEnd();
	}

	@Override
	public void onReachEdge() {
		placer.callback.onEdgeReached();
	}

	@Override
	public void onScrollStateChanged(PageView$ScrollState s) {
		placer.callback.onScrollStateChanged(s);
	}
}
