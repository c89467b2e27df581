/*
 * Lays out the horizontal and vertical scroll-indicator drawables within the view size. Each one
 * is centred at its intrinsic size, or fills the view when that size is undefined. It is shown
 * only when visible is set and the content exceeds the view along that axis. setContentSize
 * triggers the layout, but changes to viewSize or visible need an explicit updateIndicators call.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.graphics.drawable.Drawable;

import com.talbeza.android.nfbookreader.Size2D;

import java.util.HashSet;
import java.util.Set;

/**
 * スクロールの位置を視覚的に示すインジケータ。
 */
public final class ScrollIndicator {

	/** スクロール可能な範囲 */
	private Size2D contentSize = new Size2D(0, 0);
	/** 表示領域のサイズ */
	public Size2D viewSize = new Size2D(0, 0);
	/** 水平方向のスクロールを示すインジケータ */
	public Drawable horizontalIndicator;
	/** 垂直方向のスクロールを示すインジケータ */
	public Drawable verticalIndicator;
	/**
	 * インジケータを表示するかを決定するフラグ。
	 * 表示しない場合も表示位置は更新される。
	 */
	public boolean visible = false;
	public final Set<Object> observers = new HashSet<>();

	public ScrollIndicator() {
		observers.clear();
		observers.add(null);
	}

	public void setContentSize(Size2D s) {
		if (s == null) {
			throw new NullPointerException();
		}
		this.contentSize = s;
		updateIndicators();
	}

	/**
	 * スクロールする余地がx方向にある時 true
	 * 
	 * @return スクロールする余地があれば true
	 */
	public boolean hasHorizontalOverflow() {
		// The test is strict, so content exactly as wide as the view does not count as scrollable.
		return contentSize.width > viewSize.width;
	}

	/**
	 * スクロールする領域がy方向にある場合trueを返す
	 * 
	 * @return y方向にスクロールする余地がある場合trueを返す
	 */
	public boolean hasVerticalOverflow() {
		return contentSize.height > viewSize.height;
	}

	public void updateIndicators() {
		layoutIndicator(horizontalIndicator, hasHorizontalOverflow());
		layoutIndicator(verticalIndicator, hasVerticalOverflow());
	}

	private void layoutIndicator(Drawable indicator, boolean overflow) {
		if (indicator != null) {
			int x0 = viewSize.width;
			int y0 = viewSize.height;

			int dw = indicator.getIntrinsicWidth();
			int dh = indicator.getIntrinsicHeight();
			if (dw < 0 || dh < 0) {
				// intrinsic size 未定義の場合
				indicator.setBounds(0, 0, x0, y0);
			} else {
				// For example, a view 100 wide and a drawable 20 wide give x = 40, so the bounds
				// run from 40 to 60.
				int x = (x0 - dw) / 2;
				int y = (y0 - dh) / 2;
				indicator.setBounds(x, y, x + dw, y + dh);
			}

			indicator.setVisible(visible && overflow, true);
		}
	}
}
