package com.talbeza.android.util;

import android.view.Window;
import android.view.WindowManager;

/**
 * Window の表示設定に関するユーティリティーを提供します。
 */
public final class WindowUtil {

	private WindowUtil() {
	}

	/**
	 * ダイアログなどのウィンドウを、呼び出し元の画面に合わせて全画面表示にするか設定します.
	 * @param window 対象 (null のときは何もしない)
	 * @param fullScreen ステータスバーを隠すか
	 */
	public static void configureWindow(Window window, boolean fullScreen) {
		setFullScreen(window, fullScreen);
	}

	/**
	 * ステータスバーを隠すか設定します.
	 * @param window 対象 (null のときは何もしない)
	 * @param fullScreen ステータスバーを隠すか
	 */
	public static void setFullScreen(Window window, boolean fullScreen) {
		if (window == null) {
			return;
		}
		if (fullScreen) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}
}
