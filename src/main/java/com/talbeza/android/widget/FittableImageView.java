package com.talbeza.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that fits itself to the width it is given: with adjustViewBounds set, its height follows
 * the image's aspect ratio even when the image is smaller than the view (where ImageView stops at the
 * image's own size).
 */
public class FittableImageView extends ImageView {

  public FittableImageView(Context context) {
    super(context);
  }

  public FittableImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    Drawable drawable = getDrawable();
    if (!getAdjustViewBounds() || drawable == null || drawable.getIntrinsicWidth() <= 0
        || drawable.getIntrinsicHeight() <= 0 || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
    setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
  }
}
