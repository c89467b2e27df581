package com.talbeza.android.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 画面を破棄するときに ImageView が保持している画像を手放すためのユーティリティーを提供します。
 */
public final class ImageViewUtil {

	private ImageViewUtil() {
	}

	/**
	 * ImageView の画像と背景を外し、Drawable からのコールバックを解除します.
	 * @param imageView 対象 (null 可)
	 */
	public static void releaseImage(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		Drawable drawable = imageView.getDrawable();
		if (drawable != null) {
			drawable.setCallback(null);
		}
		imageView.setImageDrawable(null);
		Drawable background = imageView.getBackground();
		if (background != null) {
			background.setCallback(null);
		}
		imageView.setBackground(null);
	}

	/**
	 * view 以下のすべての ImageView の画像を releaseImage で手放します.
	 * @param view 対象 (null 可)
	 */
	public static void releaseImages(View view) {
		if (view instanceof ImageView) {
			releaseImage((ImageView) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				releaseImages(group.getChildAt(i));
			}
		}
	}
}
