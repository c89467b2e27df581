/*
 * Receives touch and pinch gestures for a SheetPlacer and maps their points and velocities into
 * the placer's internal frame through inverseMatrix. It then turns them into scroll, fling or zoom
 * calls on the placer's SheetScaleScroller. Scale gestures also report progress to
 * scaleProgressListener when one is set. The listener keeps no state of its own; everything lives
 * in the placer and its scroller chain.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.talbeza.android.nfbookreader.ScaleProperties;
import com.talbeza.android.nfbookreader.ScaleProperties$Operation;

final class SheetPlacer$GestureListener
extends GestureDetector.SimpleOnGestureListener
implements ScaleGestureDetector.OnScaleGestureListener {

	final SheetPlacer placer;

	SheetPlacer$GestureListener(SheetPlacer p) {
		placer = p;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		placer.mapEvent(e);
		SheetScrollAnimator scrollAnimator = placer.scaleScroller.scrollAnimator;
		// Every touch down marks the animator as animating. An auto-scroll already running keeps
		// going; otherwise only computeScroll(true) is run.
		scrollAnimator.animating = true;
		SheetScroller scroller = scrollAnimator.scroller;
		if (!scroller.isAutoScrolling()) {
			// 動いているときはタッチしても動いたままし、
			// そうでなければ更新チェックだけする。
			scroller.computeScroll(true);
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent start, MotionEvent end,
			float velocityX, float velocityY) {
		placer.mapEvent(end);
		// mapVectors applies only the swap and flip parts of the matrix, not its translation. In
		// right-to-left layout a fling of (100, 0) becomes (-100, 0) internally.
		float[] velocity = { velocityX, velocityY };
		placer.inverseMatrix.mapVectors(velocity);
		return placer.scaleScroller.fling(velocity[0], velocity[1]);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Pinching is ignored while the host says it can't scroll forward; returning true still
		// consumes the event.
		if (!placer.callback.canScrollForward()) {
			return true;
		}

		float factor = detector.getScaleFactor();
		PointF event = new PointF(detector.getFocusX(), detector.getFocusY());
		placer.mapPoint(event);

		SheetScaleScroller sc = placer.scaleScroller;
		// The detector's factor is relative to the previous event, so it multiplies the current
		// scale. For example, scale 2 with factor 1.1 gives 2.2, which is then clamped to
		// minFactor..maxFactor.
		float scale = sc.scale * factor;
		sc.zoomTo(SheetScaleScroller.clamp(scale, sc.minFactor, sc.maxFactor), event);
		if (placer.scaleProgressListener != null) {
			placer.scaleProgressListener.onScaleProgress(new ScaleProperties(placer.scaleScroller.getVisibleRect(), placer.scaleScroller.scale, ScaleProperties$Operation.ZOOMING));
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		if (placer.scaleProgressListener != null) {
			placer.scaleProgressListener.onScaleProgress(new ScaleProperties(placer.scaleScroller.getVisibleRect(), placer.scaleScroller.scale, ScaleProperties$Operation.ZOOMING));
		}
		// The pinch begins only if isAtLimit, relayed to the host's canScrollBackward, returns
		// true.
		return placer.scaleScroller.callback.isAtLimit();
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		placer.scaleScroller.callback.onFlingStart();
		if (placer.scaleProgressListener != null) {
			placer.scaleProgressListener.onScaleProgress(new ScaleProperties(placer.scaleScroller.getVisibleRect(), placer.scaleScroller.scale, ScaleProperties$Operation.ZOOMING));
		}
	}

	@Override
	public boolean onScroll(MotionEvent start, MotionEvent end,
			float marginX, float marginY) {
		// Drags move the view only while the host reports a zoomed state; otherwise the event is
		// left unhandled.
		if (!placer.callback.isZoomed()) {
			return false;
		}
		placer.mapEvent(end);
		float[] margin = { marginX, marginY };
		placer.inverseMatrix.mapVectors(margin);
		if (placer.scaleProgressListener != null) {
			placer.scaleProgressListener.onScaleProgress(new ScaleProperties(placer.scaleScroller.getVisibleRect(), placer.scaleScroller.scale, ScaleProperties$Operation.SCROLLING));
		}
		float dx = margin[0];
		float dy = margin[1];
		SheetScroller sc = placer.scaleScroller.scrollAnimator.scroller;
		if (sc.isAutoScrolling()) {
			return false; /* オートスクロール中は移動しない */
		}
		sc.computeScroll(true);

		// The direction lock applies only when the scroller could switch sheets. The first delta
		// decides the lock, and fling resets it.
		if (sc.canSwitchSheet()) {
			sc.directionLocker.detectDirection(dx, dy);
			dx = sc.directionLocker.constrainX(dx);
			dy = sc.directionLocker.constrainY(dy);
		}
		sc.setScrollX(sc.scrollX + dx);
		// The horizontal delta is always applied; the vertical one only when the scroller allows
		// vertical scrolling.
		if (sc.canScrollY()) {
			sc.setScrollY(sc.scrollY + dy);
		}
		return true;
	}
}
