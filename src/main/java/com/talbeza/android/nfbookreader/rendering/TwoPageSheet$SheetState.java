/*
 * Holds the per-page render states of a two-page sheet and routes drawing, bitmap rendering, input
 * and listeners to them. Points at or beyond the first page's width go to the second state after
 * being shifted into its coordinates, and listeners on the second state are wrapped to shift
 * results back. A tap records the hit page as currentState, which setSearchHighlight later
 * targets.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.PageBitmap;
import com.talbeza.android.nfbookreader.PageView$ScrollState;
import com.talbeza.android.nfbookreader.Size2D;

final class TwoPageSheet$SheetState extends Sheet$AbstractState
{

	private final Page$State firstState;
	private final Page$State secondState;
	private Page$State currentState;
	/**
	 * Written by AnomalyFlagSetter while the second page is drawn, and read straight after, when
	 * the first page is drawn.
	 */
	boolean anomalyFound;
	final TwoPageSheet twoPageSheet;

	public TwoPageSheet$SheetState(TwoPageSheet sheet, Page$State firstState, Page$State secondState)
	{
		super(sheet);
		anomalyFound = false;
		twoPageSheet = sheet;
		this.firstState = firstState;
		this.secondState = secondState;
	}

	@Override
	public final Bitmap renderBitmap(int sortKey, Size2D outputSize)
	{
		checkValid();
		Page$State state;
		Size2D sizeOnSheet;
		// Any sort key other than the first page's falls through to the second page.
		if (twoPageSheet.firstPage.getSortKey() == sortKey)
		{
			state = firstState;
			sizeOnSheet = twoPageSheet.firstPage.getSize();
		} else
		{
			state = secondState;
			sizeOnSheet = twoPageSheet.secondPage.getSize();
		}
		Bitmap bitmap = TwoPageSheet.createBitmap(outputSize, sizeOnSheet);
		Canvas canvas = new Canvas(bitmap);
		// Scale maps page units to bitmap pixels by height, e.g. a page height of 800 drawn into a
		// 1600-pixel-tall bitmap gives 2.
		float scale = (float) bitmap.getHeight() / sizeOnSheet.height;
		canvas.scale(scale, scale);
		// The canvas already carries the scale, so the page bitmap is described at 1.0 and the
		// region spans the whole bitmap.
		PageBitmap pageBitmap = new PageBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), 1.0F);
		int saved = canvas.save();
		state.draw(canvas, new RenderingParameter(pageBitmap, scale,
				new RectF(0F, 0F, bitmap.getWidth(), bitmap.getHeight())), null, false);
		canvas.restoreToCount(saved);
		return bitmap;
	}

	@Override
	public final DrawResult draw(Canvas canvas, boolean doDrawGutter, RenderingParameter param)
	{
		checkValid();
		int firstWidth = twoPageSheet.firstPage.getSize().width;
		// Cleared on each draw so a flag raised in an earlier draw is not passed on.
		anomalyFound = false;
		TwoPageSheet$SheetState$AnomalyFlagSetter detector = new TwoPageSheet$SheetState$AnomalyFlagSetter(this);
		DrawResult result2;
		DrawResult result1;
		// When the first page's number is not above the second's, both are drawn without a
		// detector and with the flag off; in both branches the second page is offset by the first
		// page's width.
		if (twoPageSheet.firstPage.getPageNumber() <= twoPageSheet.secondPage.getPageNumber())
		{
			result1 = TwoPageSheet.drawPage(canvas, param, twoPageSheet.firstPage, firstState, 0, null, false);
			result2 = TwoPageSheet.drawPage(canvas, param, twoPageSheet.secondPage, secondState, firstWidth, null, false);
		} else
		{
			// 右側を先に描画し、異常なページサイズが検出されたら左側の描画に伝える
			result2 = TwoPageSheet.drawPage(canvas, param, twoPageSheet.secondPage, secondState, firstWidth, detector, false);
			result1 = TwoPageSheet.drawPage(canvas, param, twoPageSheet.firstPage, firstState, 0, null, anomalyFound);
		}
		if (doDrawGutter)
		{
			TwoPageSheet.drawGutter(canvas, firstWidth);
		}
		return DrawResult.merge(result1, result2);
	}

	@Override
	public final void dispose()
	{
		checkValid();
		firstState.cancel();
		secondState.cancel();
		// With currentState cleared, setSearchHighlight does nothing until the next tap.
		currentState = null;
	}

	@Override
	public final void setScrollState(PageView$ScrollState scrollState)
	{
		firstState.setScrollState(scrollState);
		secondState.setScrollState(scrollState);
	}

	@Override
	public final void onMotionEvent(RelocatedMotionEvent event)
	{
		checkValid();
		// A null mapping means the point lies left of the first page's width, so it belongs to the
		// first page, whose coordinates match the sheet's.
		PointF pointInRightPage = twoPageSheet.mapToSecondPage(event.point);
		if (pointInRightPage == null)
		{
			firstState.handleMotionEvent(event);
			return;
		} else
		{
			// The event's point is overwritten with second-page coordinates before it is handed
			// on, so the caller's event is changed too.
			event.point.set(pointInRightPage);
			secondState.handleMotionEvent(event);
			return;
		}
	}

	@Override
	public final void setSelectionListener(SelectionListener listener)
	{
		firstState.setSelectionListener(listener);
		// Only the second page's listener is wrapped, since the first page sits at the sheet's
		// origin.
		secondState.setSelectionListener(new TwoPageSheet$SheetState$SecondPageSelectionListener(this, listener));
	}

	@Override
	public final void onSelectionMotion(SelectionMotionEvent event)
	{
		checkValid();
		PointF pointInRightPage = twoPageSheet.mapToSecondPage(event.point);
		if (pointInRightPage == null)
		{
			firstState.handleSelectionEvent(event);
			return;
		} else
		{
			event.point.set(pointInRightPage);
			secondState.handleSelectionEvent(event);
			return;
		}
	}

	@Override
	public final void setUserEventListener(UserEventListener listener)
	{
		firstState.setUserEventListener(listener);
		secondState.setUserEventListener(new TwoPageSheet$SheetState$SecondPageUserEventListener(this, listener));
	}

	@Override
	public final void setSearchHighlight(String keyword, int page)
	{
		checkValid();
		if (currentState != null)
			currentState.select(keyword, page);
	}

	@Override
	public final boolean handleTap(PointF point)
	{
		checkValid();
		PointF pointInRightPage = twoPageSheet.mapToSecondPage(point);
		if (pointInRightPage == null)
		{
			// hitTest gets page-local coordinates: the original point for the first page, the
			// shifted one for the second.
			currentState = firstState;
			return firstState.hitTest(point);
		} else
		{
			currentState = secondState;
			return secondState.hitTest(pointInRightPage);
		}
	}

	@Override
	public final void reset()
	{
		checkValid();
		firstState.dispose();
		secondState.dispose();
	}

	@Override
	public final void release()
	{
		super.release();
		firstState.release();
		secondState.release();
	}
}
