/*
 * Fills its parent with a WebView that loads the ad's URL, with both views painted in the ad's
 * background color; all setup happens in the constructor.
 */
package com.talbeza.netad;

import android.content.Context;
import android.widget.FrameLayout;
import android.webkit.WebView;

/**
 * HTML型の広告を表示するView。広告のURLをWebViewで表示する。
 */
class NetAdHtmlAdView extends FrameLayout {

	/** View要素に用いる色 */
	private int backgroundColor;

	/** 表示するURL */
	private String url;

	private WebView webView;

	public NetAdHtmlAdView(Context context, Ad ad) {
		super(context);

		backgroundColor = ad.backgroundColor;
		url = ad.url;

		setBackgroundColor(backgroundColor);

		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		webView = new WebView(context);
		// The WebView gets the same color so that its own background does not cover the ad color.
		webView.setBackgroundColor(backgroundColor);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// With a null URL nothing is loaded, and only the background color shows.
		if (url != null) {
			webView.loadUrl(url);
		}
		addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
}
