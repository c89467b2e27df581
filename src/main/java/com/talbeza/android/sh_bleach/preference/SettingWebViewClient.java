/*
 * A WebViewClient for the settings web page. It shows the progress bar while a page loads and
 * hides it when loading finishes or fails. A failed page is replaced by a fallback page taken from
 * a string resource. Each link is offered to UriAction first. The progress bar and context are
 * held through weak references, so once the bar is collected the callbacks leave it alone.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.UriAction;

import java.lang.ref.WeakReference;

/**
 * 設定画面のWebView用WebViewClient。<br>
 */
class SettingWebViewClient extends WebViewClient {
    /** ProgressBar。 */
    WeakReference<ProgressBar> progressBarRef;
    /** Context。 */
    WeakReference<Context> contextRef;
    public SettingWebViewClient(ProgressBar progressBar, Context context) {
        this.progressBarRef = new WeakReference<ProgressBar>(progressBar);
        this.contextRef = new WeakReference<Context>(context);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        ProgressBar progressBar = progressBarRef.get();
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        ProgressBar progressBar = progressBarRef.get();
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        // On any load error, the view loads the fallback page named by uri_default_no_webpage in
        // place of the failed one.
        final String path = contextRef.get().getString(R.string.uri_default_no_webpage);
        view.loadUrl(path);
        ProgressBar progressBar = progressBarRef.get();
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // When UriAction handles the URL, returning true keeps the WebView from loading it.
        // Otherwise the default is used, which returns false and lets the WebView load the URL
        // itself.
        if (new UriAction(contextRef.get()).dispatchUri(url)) {
            // UriActionが処理した場合は読み込まない
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
