/*
 * Holds the zoom factor and turns zoom and fling requests into positions for the SheetScroller
 * inside its SheetScrollAnimator. updateSheetSize gives the scroller a content size of the
 * unscaled contentSize times scale, so it must run after either of them changes. zoomTo keeps a
 * chosen point fixed on screen while the scale changes. fling applies the direction lock, then
 * either switches sheets, snaps back into bounds or starts a fling of the underlying scroller.
 * Scroller events reach the callback through the ScrollerCallback adapter.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.SizeF;

/**
 * シートのズームやスクロールなどを扱う。
 * 
 */
public final class SheetScaleScroller {

	/** スクロール状態を扱うオブジェクト */
	public final SheetScrollAnimator scrollAnimator;

	/**
	 * 現在の拡大率
	 */
	public float scale = 1;

	/**
	 * 表示倍率の下限
	 */
	public float minScale = 1;

	/**
	 * 表示倍率の上限
	 */
	public float maxScale = 4;

	/** 縮小限界 */
	public float minFactor = 0;

	/** 拡大限界 */
	public float maxFactor = Float.MAX_VALUE;

	/**
	 * zoom前のContentSize
	 */
	public Size2D contentSize = new Size2D(0, 0);

	/**
	 * 拡大率が1以外のときもスクロールの dragEnabled を有効にするかどうか
	 */
	public boolean smoothZoom = true;

	final SheetScaleScroller$Callback callback;

	public SheetScaleScroller(Context context, SheetScaleScroller$Callback callback) {
		this.callback = callback;
		this.scrollAnimator = new SheetScrollAnimator(context, new SheetScaleScroller$ScrollerCallback(this));
	}

	/**
	 * 上限下限で制限された値を返す
	 * 
	 * @param value 値
	 * @param min 下限
	 * @param max 上限
	 * @return 上下限で制限された値
	 */
	static float clamp(float value, float min, float max) {
		// When min exceeds max, min wins. For example, clamp(5, 1, 4) is 4 and clamp(0.5, 1, 4) is
		// 1.
		return Math.max(min, Math.min(max, value));
	}

	final void updateSheetSize() {
		// For example, contentSize 800x600 at scale 1.5 gives 1200x900.
		SizeF size = new SizeF(scale * contentSize.width, scale * contentSize.height); /* zoom */

		SheetScroller sc = scrollAnimator.scroller;
		// The sizes are compared bit for bit, so the scroller's bounds are recomputed only on a
		// real change.
		if (!size.isSameBits(sc.contentSize)) {
			sc.contentSize = size;
			sc.updateBounds();
		}
	}

	public void zoomAtCenter(float factor) {
		Size2D viewSize = scrollAnimator.scroller.viewSize;
		float vw = viewSize.width;
		float vh = viewSize.height;

		/* scale が中心位置には影響を及ぼさないようにする */
		zoomTo(factor, new PointF(vw * 0.5f, vh * 0.5f));
	}

	/**
	 * 指定した点を中心に拡大縮小する
	 * 
	 * @param factor 拡大率
	 * @param center 中心点
	 */
	public void zoomTo(float factor, PointF center) {
		// The test is written as a negated range check, so NaN, negative values and infinity all
		// throw.
		if (!(0 <= factor && factor <= Float.MAX_VALUE)) {
			throw new IllegalArgumentException();
		}
		// Zoom requests are dropped while an auto-scroll runs.
		if (scrollAnimator.scroller.isAutoScrolling()) {
			return;
		}

		// The focus point is converted to content coordinates before the scale changes.
		float cx = scrollAnimator.scrollX + center.x;
		float cy = scrollAnimator.scrollY + center.y;

		// tick is the ratio of new to old scale. A content point cx moves to cx*tick, and
		// subtracting center keeps it under the same screen point. For example, scroll 100, center
		// 200 and scale 1 to 2 give cx 300 and a new scroll of 600 - 200 = 400.
		float tick = factor / scale;
		scale = factor;
		updateSheetSize();

		// Dragging is turned off at any zoom other than 1 unless smoothZoom is set.
		scrollAnimator.scroller.dragEnabled = smoothZoom || factor == 1;
		scrollAnimator.scroller.setScrollX(cx  * tick - center.x);
		scrollAnimator.scroller.setScrollY(cy  * tick - center.y);
		callback.onScrollEnd();
	}

	/**
	 * 指定された速度でフリングする。必要に応じてシートの切り替えを行う
	 * 
	 * @param velocityX x方向
	 * @param velocityY y方向
	 * @return 自動スクロール中でなければ true
	 */
	public boolean fling(float velocityX, float velocityY) {
		clampScale();
		SheetScrollAnimator sa = this.scrollAnimator;
		sa.handleScrollUpdate();
		SheetScroller sc = sa.scroller;
		if (sc.canSwitchSheet()) {
			sc.directionLocker.detectDirection(velocityX, velocityY);
			velocityX = sc.directionLocker.constrainX(velocityX);
			velocityY = sc.directionLocker.constrainY(velocityY);
		}
		// The lock is cleared after every fling, so the next gesture decides its direction afresh.
		sc.directionLocker.reset();
		if (sc.isAutoScrolling()) {
			return false;
		}
		// The velocity is negated because the scroll position moves opposite to the finger.
		float vx = -velocityX;
		float vy = -velocityY;
		LogicalDirection direction = SheetScroller.directionOf(vx, vy);
		if (direction != null && sc.dragEnabled) {
			boolean beyondEdge;
			if (!sc.dragEnabled) {
				beyondEdge = false;
			} else {
				float x = sc.scrollX;
				switch (direction) {
				case FORWARD:
					beyondEdge = x > sc.maxScrollX;
					break;
				case BACKWARD:
					beyondEdge = x < sc.minScrollX;
					break;
				default:
					throw new AssertionError();
				}
			}
			if (!beyondEdge) {
				direction = null;
			}
		} else {
			// スクロール位置が範囲外に閾値以上はみ出していればシートを切り替える
			float threshold = sc.viewSize.width * sc.switchRatio;
			float x = sc.scrollX;
			if (x < sc.minScrollX - threshold) {
				direction = LogicalDirection.BACKWARD;
			} else if (x > threshold + sc.maxScrollX) {
				direction = LogicalDirection.FORWARD;
			} else {
				direction = null;
			}
		}
		// First a scroll to a sheet in the chosen direction is tried, then a snap back inside
		// bounds. Only if neither starts is a free fling considered.
		if ((direction == null || !sc.scrollInDirection(direction)) && !sc.snapToBounds()) {
			boolean flung;
			if (!sc.dragEnabled) {
				flung = false;
			} else {
				sc.computeScroll(true);
				int startX = Math.round(sc.scrollX);
				int startY = Math.round(sc.scrollY);
				int velX = Math.round(vx);
				int velY = Math.round(vy);
				int minX = Math.round(sc.minScrollX);
				int maxX = Math.round(sc.maxScrollX);
				int minY = Math.round(sc.minScrollY);
				int maxY = Math.round(sc.maxScrollY);
				// If both velocities round to zero, no fling starts.
				if (velX == 0 && velY == 0) {
					flung = false;
				} else {
					Scroller scroller = sc.scroller;
					scroller.minX = minX;
					scroller.maxX = maxX;
					scroller.minY = minY;
					scroller.maxY = maxY;
					// The delegate's fling is started with unbounded limits, while the rounded
					// scroll limits are written to the Scroller wrapper's own fields just before.
					scroller.delegate.fling(startX, startY, velX, velY, Integer.MIN_VALUE, Integer.MAX_VALUE,
							Integer.MIN_VALUE, Integer.MAX_VALUE);
					sc.computeScroll(false);
					flung = true;
				}
			}
			if (!flung) {
				// When no fling starts, onScrollFinished is still reported, so the callback hears
				// that the gesture ended.
				sc.callback.onScrollFinished();
			}
		}
		return true;
	}

	public int getContentWidth() {
		return Math.round(scrollAnimator.scroller.contentSize.width);
	}

	public int getViewWidth() {
		return Math.round(scrollAnimator.scroller.viewSize.width);
	}

	public int getContentHeight() {
		return Math.round(scrollAnimator.scroller.contentSize.height);
	}

	public int getScrollY() {
		return Math.round(scrollAnimator.scrollY);
	}

	public int getViewHeight() {
		return Math.round(scrollAnimator.scroller.viewSize.height);
	}

	public RectF getVisibleRect() {
		SheetScrollAnimator a = scrollAnimator;
		RectF r = a.scroller.contentSize.toRectF();
		// The content rect is moved by the negated scroll: scroll (200, 50) with content 1200x900
		// gives (-200, -50, 1000, 850).
		r.offset(-a.scrollX, -a.scrollY);
		return r;
	}

	/**
	 * 拡大率が大きすぎたり小さすぎたりする場合、 拡大率を調整する
	 */
	public void clampScale() {
		float s = scale;
		float c = clamp(s, minScale, maxScale);
		// The view-centred zoom runs only when the scale is out of range; for example, 5 with
		// maxScale 4 zooms to 4.
		if (c != s) {
			zoomAtCenter(c);
		}
	}
}
