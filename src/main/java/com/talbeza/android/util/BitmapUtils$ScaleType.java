package com.talbeza.android.util;

/** BitmapUtils.scaleBitmap の拡縮方法 */
public enum BitmapUtils$ScaleType {
	/** アスペクト比を保って指定サイズに収める */
	SCALE_MATCH,
}
