/*
 * Reads screen size, density and the auto-rotate setting from the context's resources and system
 * settings; each call reads the display metrics again rather than caching them.
 */
package com.talbeza.android.util;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * 画面サイズ・密度に関するユーティリティーを提供します。
 */
public final class ScreenUtils {

	private ScreenUtils() {
	}

	/** 画面の幅 (px) */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 画面の高さ (px) */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/** 画面の対角線の長さ (インチ) */
	public static double getScreenInches(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Pixels divided by physical dots per inch give inches per side: 1080 px at 400 xdpi is
		// 2.7 in.
		double width = metrics.widthPixels / (double) metrics.xdpi;
		double height = metrics.heightPixels / (double) metrics.ydpi;
		// The diagonal follows from Pythagoras: sides of 2.7 and 4.8 in give about 5.5 in.
		return Math.sqrt(width * width + height * height);
	}

	/** 画面の短辺 (px) */
	public static int getScreenSize(Context context) {
		// The shorter side gives the same result in portrait and landscape.
		return Math.min(getScreenWidth(context), getScreenHeight(context));
	}

	/** 端末設定で画面の自動回転が有効か */
	public static boolean canRotate(Context context) {
		// ACCELEROMETER_ROTATION is 1 when auto-rotate is on; a missing setting defaults to 0 and
		// reads as off.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	/** dp をピクセルに換算します */
	public static float toPixels(Context context, float dp) {
		// Scales by the display density: 10 dp at density 2.0 gives 20 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
