/*
 * Sums view paddings, and walks a view tree to detach background callbacks and click and touch
 * listeners, recursing into every ViewGroup child.
 */
package com.talbeza.android.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * View に関するユーティリティーを提供します。
 */
public final class ViewUtil {

	private ViewUtil() {
	}

	/** 左右のパディングの合計 */
	public static int getHorizontalPadding(View view) {
		return view.getPaddingLeft() + view.getPaddingRight();
	}

	/** 上下のパディングの合計 */
	public static int getVerticalPadding(View view) {
		return view.getPaddingTop() + view.getPaddingBottom();
	}

	/**
	 * view 以下のすべての View から背景のコールバックとクリックリスナを外し、画面を破棄できるようにします.
	 * @param view 対象 (null 可)
	 */
	public static void releaseViews(View view) {
		if (view == null) {
			return;
		}
		// Clearing the callback stops the Drawable from keeping a reference to the view.
		Drawable background = view.getBackground();
		if (background != null) {
			background.setCallback(null);
		}
		// AdapterView throws on setOnClickListener, so the click listener is left on it; its touch
		// listener is still cleared.
		if (!(view instanceof AdapterView)) {
			view.setOnClickListener(null);
		}
		view.setOnTouchListener(null);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				releaseViews(group.getChildAt(i));
			}
		}
	}
}
