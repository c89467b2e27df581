/*
 * One row of the book grid: a container of column wrappers, each tagged with its BookItemView,
 * plus a view shown when a search finds nothing. The adapter sets the display, padding and item
 * sizes after inflating it. It then calls setColumnCount before the index-based setters, which
 * reach a cell through its wrapper's tag.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class BookGridLineView extends LinearLayout {
	/**
	 * Row position this view is showing; getLine and setLine are synchronized, so a reader on any
	 * thread sees the latest value the adapter set.
	 */
	private int line;
	Display display;
	int edgePadding;
	/**
	 * Height of the title text, measured once by the adapter; -1 means not measured yet.
	 */
	int titleHeight = -1;

	LinearLayout container;
	View searchNoneView;
	float itemWidth;	//カバー部分の幅
	float itemHeight;	//カバー部分の高さ
	float itemSpacing;	//カバー下の隙間
	private int columnCount = 0;

	public BookGridLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * GridView座標
	 */
	public final synchronized int getLine() {
		return line;
	}

	/**
	 * 繰り返し数
	 */
	final void setColumnCount(int columnCount) {
		// Growing appends wrappers and shrinking removes them from the end; going from 3 to 5 adds
		// indices 3 and 4, and going from 5 to 3 removes 4 then 3.
		if (this.columnCount != columnCount) {
			if (this.columnCount < columnCount) {
				for (int i = this.columnCount; i < columnCount; i++) {
					LinearLayout parent = container;
					LinearLayout view = new LinearLayout(getContext());
					// Weight 1 shares the row width evenly between the wrappers.
					view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
					view.setGravity(Gravity.CENTER_HORIZONTAL);
					BookGridLineView$BookItemView child = new BookGridLineView$BookItemView(getContext());
					LayoutParams childParams = new LayoutParams((int)itemWidth, (int)itemHeight);
					childParams.gravity = Gravity.CENTER_HORIZONTAL;
					child.setLayoutParams(childParams);
					view.setTag(child);
					view.addView(child);
					// New cells stay hidden until setVisible or setImageResource shows them.
					view.setVisibility(View.INVISIBLE);
					parent.addView(view);
				}
			} else {
				for (int i = this.columnCount - 1; i >= columnCount; i--) {
					View v = container.getChildAt(i);
					BookGridLineView$BookItemView child = (BookGridLineView$BookItemView)v.getTag();
					// Frees the cover bitmap before the cell leaves the row.
					child.releaseCover();
					container.removeView(v);
				}
			}
			this.columnCount = columnCount;
		}
	}

	public final View getItemLayout(int index) {
		return container.getChildAt(index);
	}

	public final BookGridLineView$BookItemView getItemView(int index) {
		View v = container.getChildAt(index);
		return (v == null ? null : (BookGridLineView$BookItemView)v.getTag());
	}

	/**
	 * index must be below the column count, as getItemView returns null past it.
	 */
	public void setContentsId(int index, String contentsId) {
		getItemView(index).setContentsId(contentsId);
	}

	public void setImageBitmap(int index, Bitmap bitmap) {
		View v = container.getChildAt(index);
		if (v != null) {
			BookGridLineView$BookItemView child = (BookGridLineView$BookItemView)v.getTag();
			child.setImageBitmap(bitmap);
		}
	}

	public void setImageResource(int index, int resId) {
		View v = container.getChildAt(index);
		if (v != null) {
			BookGridLineView$BookItemView child = (BookGridLineView$BookItemView)v.getTag();
			child.setImageResource(resId);
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * GridView座標
	 */
	public synchronized void setLine(int line) {
		this.line = line;
	}

	public void setOnItemClickListener(int index, BookGridLineView$OnItemClickListener listener) {
		getItemView(index).setOnItemClickListener(listener);
	}

	public void setSearchResultNone(boolean searchResultNone) {
		int visibility = searchResultNone ? View.VISIBLE : View.GONE;
		searchNoneView.setVisibility(visibility);
	}

	public void setSeriesTitle(int index, String title) {
		getItemView(index).setSeriesTitle(title);
	}

	public void setVisible(int index, boolean visible) {
		View v = container.getChildAt(index);
		if (v != null) {
			v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
