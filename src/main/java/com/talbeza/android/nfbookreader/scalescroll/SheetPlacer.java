/*
 * Maps between the view's outer coordinates and an internal frame in which sheets always progress
 * left to right, and owns the gesture detectors and the SheetScaleScroller that work in that
 * frame. updateMatrices builds placementMatrix (internal to outer: axis swap for vertical
 * progression, x mirror for right-to-left) and its inverse, and pushes transposed sizes into the
 * scroller chain. It must be called after contentSize or progressionDirection change; setViewSize
 * calls it only when the view size changes. Touch input goes through the detectors to the gesture
 * listener, and scroller events come back through the scale-scroller callback to the host.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.PageView$ScaleProgressListener;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.rendering.GraphicsUtils;

/**
 * シートの方向、位置、ズーム率などを管理し、タッチ、描画、アニメーションに応じて調整する。
 * 
 * 必要に応じて縦横入れ替えと左右反転を行う行列を用いて、
 * シートが常に左から右に展開するものとして内部で計算する。
 */
public final class SheetPlacer {

	/**
	 * Shared by all instances. It is set once in the static block and only read afterwards;
	 * placementMatrix.set copies its values.
	 */
	private static final Matrix swapAxes = new Matrix();
	public final SheetScaleScroller scaleScroller;
	public final GestureDetector gestureDetector;
	public final ScaleGestureDetector scaleGestureDetector;
	final SheetPlacer$Callback callback;

	/**
	 * 内部座標系から外部の座標系への変換
	 */
	public final Matrix placementMatrix = new Matrix();

	/**
	 * 外部の座標系 (タッチ座標など) から内部座標系への変換
	 */
	final Matrix inverseMatrix = new Matrix();

	/**
	 * シートの展開方向
	 */
	public PageProgressionDirection progressionDirection
		= PageProgressionDirection.LEFT_TO_RIGHT;

	/**
	 * 外部の座標系でのサイズ
	 */
	public Size2D contentSize = new Size2D(0, 0);
	private Size2D viewSize = new Size2D(0, 0);
	public PageView$ScaleProgressListener scaleProgressListener;

	static {
		/* 縦と横を入れ替える行列は次のような非自明なものになる。
		 *   [ 0 1 0 ]
		 *   [ 1 0 0 ]
		 *   [ 0 0 1 ] */
		float[] values = new float[9];
		// In this row-major 3x3 array, index 1 is row 0 column 1, index 3 is row 1 column 0 and
		// index 8 is the bottom-right, so (x, y) maps to (y, x).
		values[1] = 1;
		values[3] = 1;
		values[8] = 1;
		swapAxes.setValues(values);
	}

	public SheetPlacer(Context context, SheetPlacer$Callback callback) {
		this.callback = callback;
		this.scaleScroller = new SheetScaleScroller(context, new SheetPlacer$ScaleScrollerCallback(this));

		SheetPlacer$GestureListener gl = new SheetPlacer$GestureListener(this);
		this.gestureDetector = new GestureDetector(context, gl);
		gestureDetector.setIsLongpressEnabled(false);
		// One listener serves both detectors, so scrolls, flings and pinches all reach the same
		// placer.
		this.scaleGestureDetector = new ScaleGestureDetector(context, gl);
	}

	/**
	 * 外部の座標系の矩形を内部座標系に合わせて変換する
	 * 
	 * @param placer 変換に使う SheetPlacer
	 * @param rect 変換する矩形
	 */
	static void toInternalRect(SheetPlacer placer, RectF rect) {
		// The rect is transposed first, then mirrored about the scale scroller's content width.
		// With width 1000, a rect spanning 100..300 becomes 700..900.
		if (needsSwap(placer.progressionDirection)) {
			GraphicsUtils.transposeRect(rect);
		}
		if (isRightToLeft(placer.progressionDirection)) {
			int contentWidth = placer.scaleScroller.contentSize.width;
			float left = contentWidth - rect.left;
			rect.left = contentWidth - rect.right;
			rect.right = left;
		}
	}

	/**
	 * ページの展開方向が縦の場合、シートの縦横サイズを入れ替える必要があるので、その必要があるか
	 * 
	 * @param direction ページの展開方向
	 * @return 入れ替えが必要なら true
	 */
	public static boolean needsSwap(PageProgressionDirection direction) {
		return !direction.isHorizontal();
	}

	/**
	 * ページの展開方向の左右が逆転しているかを返す
	 * 
	 * @param direction ページの展開方向
	 * @return 逆転しているなら true
	 */
	public static boolean isRightToLeft(PageProgressionDirection direction) {
		boolean ret;

		switch (direction) {
		case LEFT_TO_RIGHT:
		case TOP_TO_BOTTOM:
			ret = false;
			break;
		case RIGHT_TO_LEFT:
			ret = true;
			break;
		// Any direction not listed throws, so every new PageProgressionDirection value needs a
		// case here.
		default:
			throw new AssertionError();
		}
		return ret;
	}

	public PointF mapEvent(MotionEvent e) {
		PointF point = new PointF(e.getX(), e.getY());
		mapPoint(point);
		return point;
	}

	public void updateMatrices() {
		Size2D ss = contentSize;
		Size2D vs = viewSize;

		if (needsSwap(progressionDirection)) {
			ss = GraphicsUtils.transposeSize(ss);
			vs = GraphicsUtils.transposeSize(vs);
		}
		SheetScroller scroller = scaleScroller.scrollAnimator.scroller;
		if (ss == null) {
			throw new NullPointerException();
		}
		// The placer's contentSize goes to the scroller's viewSize, and the placer's viewSize goes
		// to the scale scroller's contentSize, which is then scaled into the scroller's content
		// size. Each update runs only when the size actually changes.
		if (!ss.sameSize(scroller.viewSize)) {
			scroller.viewSize = ss;
			scroller.updateBounds();
		}
		SheetScaleScroller sc = scaleScroller;
		if (!vs.sameSize(sc.contentSize)) {
			sc.contentSize = vs;
			sc.updateSheetSize();
		}

		if (needsSwap(progressionDirection)) {
			/* 横縦展開の場合は縦横の入れ替えを行う */
			placementMatrix.set(swapAxes);
		} else {
			placementMatrix.reset();
		}
		// The mirror is about half the scroller's view width, so x becomes width - x: with width
		// 800, internal x 100 maps to 700. preScale applies it before the axis swap.
		if (isRightToLeft(progressionDirection)) {
			/* 右から左の場合はx座標の反転を行う */
			float scrollViewRenderWidth = 0.5f * scaleScroller.scrollAnimator.scroller.viewSize.width;
			placementMatrix.preScale(-1, 1, scrollViewRenderWidth, 0.0f);
		}
		// inverseMatrix is rebuilt from placementMatrix on every call, so the two always stay in
		// step.
		placementMatrix.invert(inverseMatrix);
		inverseMatrix.postTranslate(+1, 0);
		inverseMatrix.postTranslate(-1, 0);
	}

	/**
	 * オブジェクトの向きを考慮して点の座標を内部座標系と対応づける
	 * 
	 * @param point 座標
	 */
	public void mapPoint(PointF point) {
		float[] p = { point.x, point.y };
		inverseMatrix.mapPoints(p);
		point.set(p[0], p[1]);
	}

	public void setViewSize(Size2D s) {
		if (s == null) {
			throw new NullPointerException();
		}
		if (!s.sameSize(viewSize)) {
			viewSize = s;
			updateMatrices();
		}
	}

	public boolean isAnimating() {
		return scaleScroller.scrollAnimator.scroller.isAutoScrolling();
	}

	public void stopScrolling() {
		scaleScroller.scrollAnimator.scroller.computeScroll(true);
	}

	/**
	 * 現在の位置を整数で返す。
	 * 右から左に展開する場合は反転した位置を返す。
	 * 
	 * @return 現在の位置
	 */
	public int getScrollPosition() {
		int x = Math.round(scaleScroller.scrollAnimator.scrollX);
		if (isRightToLeft(progressionDirection)) {
			// For example, content 3000, view 1000 and scrollX 500 give 1500 in right-to-left
			// layout, measured from the other end.
			x = scaleScroller.getContentWidth() - scaleScroller.getViewWidth() - x;
		}
		return x;
	}

	/**
	 * The internal content rect, offset by the negated scroll, is mapped to outer coordinates. Its
	 * negated top-left becomes the result's origin, and the size comes from contentSize: with no
	 * swap or flip, a scroll of (200, 50) gives a rect starting at (200, 50).
	 */
	public RectF getVisibleRect() {
		RectF rect = scaleScroller.getVisibleRect();
		placementMatrix.mapRect(rect);
		float cx = rect.left;
		float cy = rect.top;
		Size2D cs = contentSize;
		rect.left  = -cx;
		rect.top   = -cy;
		rect.right = rect.left + cs.width;
		rect.bottom= rect.top  + cs.height;
		return rect;
	}

	/**
	 * ズーム状態とスクロールを調整して範囲内に位置するようにする
	 */
	public void snapToBounds() {
		SheetScaleScroller sc = scaleScroller;
		sc.clampScale();
		SheetScroller scroller = sc.scrollAnimator.scroller;
		// The scale is always clamped, but the scroll position only when no auto-scroll is
		// running, so an animation in flight keeps its course.
		if (!scroller.isAutoScrolling()) {
			scroller.setScrollX(scroller.clampX(scroller.scrollX));
			scroller.setScrollY(scroller.clampY(scroller.scrollY));
		}
	}
}
