/*
 * Collects static helpers for a WebView: clearWebView empties a view and then destroys it, and
 * configureWebView sets its caching, storage and window options. The two helpers share no state.
 * configureWebView has MGFileManager create the app cache directory before pointing the settings
 * at it.
 */
package com.talbeza.android.sh_bleach;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talbeza.android.sh_bleach.common.MGFileManager;

/**
 * WebViewのオブジェクトの操作系をまとめたユーティリティ
 *
 */
public class WebViewUtil {

	/**
	 * Private so the class is never instantiated and its helpers are only called statically.
	 */
	private WebViewUtil() {
	}

	/**
	 * WebViewの中身もろもろを空にする。
	 */
	public static void clearWebView(WebView webview) {
		// Stop the loading in case it's still in progress.
		webview.stopLoading();

		// ディスク上のキャッシュは破棄しない
		webview.clearCache(false);

		webview.clearView();

		webview.clearFormData();
		webview.clearHistory();

		webview.clearDisappearingChildren();
		webview.clearMatches();

		webview.clearSslPreferences();

		webview.destroyDrawingCache();
		webview.removeAllViews();

		webview.freeMemory();

		// Destroy comes last because the earlier calls need a live view; the WebView must not be
		// used after this.
		webview.destroy();

	}

	/**
	 * WebView設定を行う。
	 */
	public static void configureWebView(WebView webview) {
		WebSettings ws = webview.getSettings();
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);

		ws.setAppCacheEnabled(true);
		final String appCachePath =
				MGFileManager.resolveStoragePath("cache", true);
		// The directory is created before it is handed to setAppCachePath.
		MGFileManager.makeDirectory(appCachePath);
		ws.setAppCachePath(appCachePath);

		ws.setDatabaseEnabled(true);
		ws.setGeolocationEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(false);
		ws.setPluginsEnabled(true);
		ws.setUseWideViewPort(false);
		ws.setDomStorageEnabled(true);
	}

}
