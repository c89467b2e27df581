package com.talbeza.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Vertical ScrollView used as the store's promotion window (header and ad banners are added to it).
 */
public class ControllableScrollView extends ScrollView {

  public ControllableScrollView(Context context) {
    super(context);
  }

  public ControllableScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ControllableScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
