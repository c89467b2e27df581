/*
 * Host-side callbacks that SheetPlacer and its gesture and scroller adapters call to report
 * scroll, zoom, fling and animation events, and to ask whether scrolling or zooming may go on.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.graphics.Rect;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageView$ScrollState;

public interface SheetPlacer$Callback {
	void onScrollUpdated();
	void onAnimationEnd();
	void onZoomEnd();
	void onEdgeReached();
	void onScrollToSheet(LogicalDirection d);
	boolean canScrollForward();
	boolean canScrollBackward();
	void onFlingEnd();
	boolean canScroll(LogicalDirection d);
	void onAnimationStateChanged(boolean on);
	Rect getRectAt(LogicalDirection forward, int px, int py);
	boolean isZoomed();
	void onScrollStateChanged(PageView$ScrollState s);
}
