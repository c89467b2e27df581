package com.talbeza.android.widget;

/**
 * Told by {@link SizeChangeCatchableLinearLayout} each time its size changes.
 */
public interface SizeChangeCatchableLinearLayout$OnSizeChangedListener {
  void onSizeChanged();
}
