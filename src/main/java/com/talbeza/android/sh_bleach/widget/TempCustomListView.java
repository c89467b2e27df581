/*
 * Lets a ListView be measured at a fixed size: while scrollLocked is true, an AT_MOST width or
 * height spec becomes an EXACTLY spec taken from the view's current right or bottom coordinate.
 * Other specs pass through unchanged.
 */
package com.talbeza.android.sh_bleach.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * AT_MOST指定の測定を現在の右端・下端の座標による固定指定に置き換えられるリストビュー。
 */
public class TempCustomListView extends ListView {

    public TempCustomListView(Context context) {
        super(context);
    }

    public TempCustomListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    // trueの場合、AT_MOSTの測定指定をEXACTLYに置き換える
    public boolean scrollLocked;

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int w = widthMeasureSpec, h = heightMeasureSpec;

        if(scrollLocked) {
            if (View.MeasureSpec.getMode(w) == View.MeasureSpec.AT_MOST) {
                // getRight is the right edge in the parent, which equals the width only when the
                // left edge is 0. OR-ing in EXACTLY works because the size sits in the spec's low
                // 30 bits. Example: a bottom of 800 gives an exact height of 800, and before any
                // layout both edges are 0.
                w = getRight() | View.MeasureSpec.EXACTLY;
            }

            if (View.MeasureSpec.getMode(h) == View.MeasureSpec.AT_MOST) {
                h = getBottom() | View.MeasureSpec.EXACTLY;
            }
        }

        super.onMeasure(w, h);
    }
}
