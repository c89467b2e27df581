/*
 * Routes each link the ad WebView tries to open through UriAction. Returning true stops the
 * WebView from loading the link itself.
 */
package com.talbeza.android.sh_bleach.promotion;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talbeza.android.sh_bleach.UriAction;

class PBAdWebViewClient extends WebViewClient {
    private final UriAction uriAction;

    public PBAdWebViewClient(Context context) {
        this.uriAction = new UriAction(context);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String uriStr) {
        this.uriAction.dispatchUri(uriStr);
        return true;
    }
}
