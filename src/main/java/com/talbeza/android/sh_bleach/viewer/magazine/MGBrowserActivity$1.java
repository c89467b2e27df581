/*
 * WebViewClient for MGBrowserActivity. It shows the title-bar progress spinner when a page starts
 * loading. When the page finishes, it hides the spinner and copies the page title into the
 * activity title.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class MGBrowserActivity$1 extends WebViewClient {
    final MGBrowserActivity activity;

    MGBrowserActivity$1(MGBrowserActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.setProgressBarIndeterminateVisibility(false);
        // Reads the title from the activity's package-private webView field rather than from the
        // view argument.
        activity.setTitle(activity.webView.getTitle());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.setProgressBarIndeterminateVisibility(true);
    }
}
