/*
 * Creator whose manufacturer name is "SHARP", passed up to the base class.
 */
package com.talbeza.android.util;

/** Sharp 端末用のスクリーンショット保護の生成元. */
class ScreenShotUtil$ScreenShotProtectorCreaterForSharp extends ScreenShotUtil$AbsScreenShotProtectorCreater {
	ScreenShotUtil$ScreenShotProtectorCreaterForSharp(byte unused) {
		super("SHARP");
	}
}
