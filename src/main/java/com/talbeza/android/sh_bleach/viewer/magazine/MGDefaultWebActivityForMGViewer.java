/*
 * Web activity for the magazine viewer built on DefaultWebActivity. After the superclass builds
 * the screen, it registers MGBrowserJSHandler on the wrapped WebView as AndroidMagazineViewer. It
 * sends the same paired pause and resume broadcasts as MGBrowserActivity, linked through
 * wasPaused.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.content.Context;
import android.os.Bundle;

import com.talbeza.android.sh_bleach.DefaultWebActivity;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.WebViewWithFooter;
import com.talbeza.android.sh_bleach.viewer.common.ViewerUtil;

/**
 * 簡易形式ブラウザ
 */
public class MGDefaultWebActivityForMGViewer extends DefaultWebActivity implements MGBrowser {

	private WebViewWithFooter webView;
	private MGBrowserJSHandler jsHandler;
	private boolean wasPaused = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Depends on super.onCreate having set a layout that holds R.id.main_webview as a
		// WebViewWithFooter.
		webView = (WebViewWithFooter) findViewById(R.id.main_webview);
		jsHandler = new MGBrowserJSHandler(this);
		// The interface goes on the inner webView field, not on the wrapper view.
		webView.webView.addJavascriptInterface(jsHandler, "AndroidMagazineViewer");
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Skips the broadcast on a finishing pause, so a later resume sends no restart broadcast.
		if ( !isFinishing() ) {
			Context context = this;
			ViewerUtil.sendOnChangeOtherAppBroadcast(context);
			wasPaused = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (wasPaused) {
			Context context = this;
			ViewerUtil.sendRestartRenderingBroadcast(context);
			wasPaused = false;
		}
	}
}
