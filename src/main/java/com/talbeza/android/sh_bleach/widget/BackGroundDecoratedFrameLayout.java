/*
 * Builds a FrameLayout whose constructor inflates background_decorated_frame_layout and adds it as
 * the first child, so it sits beneath any children declared in XML. Because it is inflated with no
 * parent, addView gives it FrameLayout's default params, which fill the frame.
 */
package com.talbeza.android.sh_bleach.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talbeza.android.sh_bleach.R;

/**
 * 背景を表示するためのLayoutです。
 */
public class BackGroundDecoratedFrameLayout extends FrameLayout {
    private final Context context;

    private final LinearLayout content;

    public BackGroundDecoratedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content = (LinearLayout)inflater.inflate(R.layout.background_decorated_frame_layout, null);
        addView(content);
    }
}
