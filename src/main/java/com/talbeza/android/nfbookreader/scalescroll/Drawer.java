/*
 * Draws rendered sheet images and selection handles onto the single Canvas given at construction.
 * The caller fills the public fields (sheet list, current sheet, paints, handles) before calling
 * the draw methods. drawOverlappingSheets walks the sheet list and draws, at zero offset with
 * sheetPaint, only those sheets whose first index lies inside the current sheet and that don't
 * start before it. Handles are drawn after their bounds are mapped through a matrix, inside a
 * save/restore pair.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.SelectionHandle;
import com.talbeza.android.nfbookreader.SelectionHandleParameters;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;

/**
 * 複数のシートの画像を描画・拡大縮小して表示する。
 */
public final class Drawer {

	public final Canvas canvas;
	public Iterable<RenderedSheet> sheets;
	public Paint handlePaint;
	public Paint selectionPaint;
	public SelectionHandle startHandle;
	public RectF startHandleBounds;
	public SelectionHandle endHandle;
	public RectF endHandleBounds;
	public SelectionHandleParameters startHandleParameters;
	public SelectionHandleParameters endHandleParameters;
	public Paint sheetPaint;
	public Path handlePath;

	/** 現在のシート */
	public RenderedSheet currentSheet;

	/** 次のシート */
	public RenderedSheet nextSheet;

	/** 前のシート */
	public RenderedSheet previousSheet;
	public Paint borderPaint;

	/**
	 * The canvas is final and checked here, so the draw methods can use it without a null test.
	 */
	public Drawer(Canvas canvas) {
		if (canvas == null) {
			throw new NullPointerException();
		}
		this.canvas = canvas;
	}

	/**
	 * シートのサイズを取得する
	 * 
	 * @param sheet シート
	 * @return nullの場合はnull
	 */
	public static Size2D sheetSize(RenderedSheet sheet) {
		return (sheet == null) ? null : sheet.image.size;
	}

	/**
	 * 現在のシートに含まれる隣接シートのうち、現在のシートより前に始まらないものを描画する
	 */
	public void drawOverlappingSheets() {
		if (currentSheet == null || sheets == null) {
			return;
		}
		for (RenderedSheet neighbor: sheets) {
			if (!currentSheet.containsIndex(neighbor.minIndex)) {
				continue;
			}
			// A neighbour starting at index 3 while the current sheet starts at 5 is behind and is
			// skipped; one starting at 5 or later is drawn.
			boolean behind =
				(currentSheet != null)
				&& neighbor.image.startIndex
				< currentSheet.image.startIndex;
			if (!behind) {
				drawSheetWithPaint(neighbor);
			}
		}
	}

	public void drawBorder(RectF r) {
		// With no borderPaint set, nothing is drawn.
		if (borderPaint != null) {
			canvas.drawRect(r, borderPaint);
		}
	}

	public void drawHandle(SelectionHandle handle, RectF handleBounds,
			Matrix matrix, SelectionHandleParameters handleParameters) {
		if (null == handle || null == handleBounds) {
			return;
		}
		// The bounds are mapped into a fresh rect, so the caller's handleBounds is left unchanged.
		// handleParameters must be non-null whenever handle and bounds are, because it receives
		// the mapped rect.
		final RectF clientHandleBounds = new RectF();
		matrix.mapRect(clientHandleBounds, handleBounds);
		handleParameters.bounds = clientHandleBounds;

		// restoreToCount undoes any save, clip or transform that the handle leaves on the canvas,
		// so later drawing is unaffected.
		int saveCount = canvas.save();
		handle.draw(canvas, handleParameters);
		canvas.restoreToCount(saveCount);
	}

	/**
	 * 指定されたシートを指定された矩形にフィットさせて表示する
	 * 
	 * @param sheet シート
	 * @param rect 目的の矩形
	 */
	public void drawSheet(RenderedSheet sheet, RectF rect) {
		if (sheet != null) {
			sheet.image.drawInto(canvas, rect, sheetPaint);
		}
	}

	public void drawSheetWithPaint(RenderedSheet srcImage) {
		if (srcImage != null) {
			srcImage.image.drawAtOffset(canvas, 0.0f, sheetPaint);
		}
	}
}
