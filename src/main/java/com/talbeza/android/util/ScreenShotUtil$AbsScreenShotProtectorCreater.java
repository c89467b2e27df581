/*
 * Base for per-manufacturer creators; it only stores the manufacturer name that each subclass
 * passes to its constructor.
 */
package com.talbeza.android.util;

/**
 * 端末メーカーごとのスクリーンショット保護の生成元. ScreenShotUtil が機種ごとに一つずつ登録する.
 */
abstract class ScreenShotUtil$AbsScreenShotProtectorCreater {
	/** 生成元が対象とするメーカー名 (Build.MANUFACTURER と比べる) */
	final String manufacturer;

	ScreenShotUtil$AbsScreenShotProtectorCreater(String manufacturer) {
		this.manufacturer = manufacturer;
	}
}
