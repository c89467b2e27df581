/*
 * Static state for screen-capture protection: a fixed list of package names, one shared file
 * observer, a list of protector creators filled once when the class loads, an enabled flag and a
 * reference count. Only a private constructor is declared, so the class cannot be instantiated.
 */
package com.talbeza.android.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScreenShotUtil {

	// スクリーンショットアプリのパッケージ名
	public static final List<String> SCREENSHOT_APPS = Arrays.asList("jp.devone.android.screencaptureshortcutfree","com.bw.picme.local","com.geeksoft.screenshot","com.devtwo.android.screenshotitfullnoroot","com.devtwo.android.screenshotitfull","com.devtwo.android.screenshotitfree",
			"com.ScreenCapture21","com.ScreenCapture22",
			"fahrbot.apps.screen.pro1","com.protocol.x.shot","fahrbot.apps.screen.demo",
			"net.srcz.android.screenshot",
			"com.devthree.screenshotserver",
			"jp.devfour.screengrab",
			"net.devfive.AndroSS");

	private static ScreenShotUtil$ScreenShotProtectFileObserver fileObserver = null;
	/**
	 * Filled once in the static initializer with two creators, in insertion order.
	 */
	private static ArrayList<ScreenShotUtil$AbsScreenShotProtectorCreater> creators = new ArrayList<ScreenShotUtil$AbsScreenShotProtectorCreater>();
	private static boolean enabled = true;
	/**
	 * Starts at zero when the class loads.
	 */
	private static int refCount = 0;

	static {
		creators.add(new ScreenShotUtil$ScreenShotProtectorCreaterForSamsung((byte) 0));
		creators.add(new ScreenShotUtil$ScreenShotProtectorCreaterForSharp((byte) 0));
	}

	private ScreenShotUtil() {
	}
}
