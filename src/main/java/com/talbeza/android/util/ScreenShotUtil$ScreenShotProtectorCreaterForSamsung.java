/*
 * Creator whose manufacturer name is "SAMSUNG", passed up to the base class.
 */
package com.talbeza.android.util;

/** Samsung 端末用のスクリーンショット保護の生成元. */
class ScreenShotUtil$ScreenShotProtectorCreaterForSamsung extends ScreenShotUtil$AbsScreenShotProtectorCreater {
	ScreenShotUtil$ScreenShotProtectorCreaterForSamsung(byte unused) {
		super("SAMSUNG");
	}
}
