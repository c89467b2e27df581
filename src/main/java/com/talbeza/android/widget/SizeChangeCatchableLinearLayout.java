package com.talbeza.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that tells a listener when its size changes, so that the owner can follow the new
 * size (a settings page shown as a dialog resizes its window, for example).
 */
public class SizeChangeCatchableLinearLayout extends LinearLayout {
  private SizeChangeCatchableLinearLayout$OnSizeChangedListener onSizeChangedListener;

  public SizeChangeCatchableLinearLayout(Context context) {
    super(context);
  }

  public SizeChangeCatchableLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setOnSizeChangedListener(SizeChangeCatchableLinearLayout$OnSizeChangedListener listener) {
    onSizeChangedListener = listener;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (onSizeChangedListener != null) {
      onSizeChangedListener.onSizeChanged();
    }
  }
}
