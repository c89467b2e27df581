/*
 * Shows a web page from the settings screen. The URL comes from the "data" extra read as a string
 * resource ID; failing that, from the intent's data URI; failing that, from the "data" extra read
 * as a string. The page loads into a WebViewWithFooter with its footer hidden, and the title comes
 * from the "title" extra. The page is reloaded on every resume, loading stops and caches are freed
 * on pause, and the view is destroyed in onDestroy.
 */
package com.talbeza.android.sh_bleach.preference;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.WebViewWithFooter;
import com.talbeza.android.sh_bleach.app.CustomActivity;

/**
 * 設定画面からWebページを表示するActivity。
 */
public class SettingWebViewActivity extends CustomActivity {
    /** WebView。 */
    WebViewWithFooter webView;
    /** WebViewClient。 */
    WebViewClient webViewClient;
    /** プログレスバー。 */
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_setting_webview);

        final Uri data = getIntent().getData();
        // "data" には文字列リソースIDまたはURL文字列が入る
        final int uriResourceId =
                getIntent().getExtras().getInt("data", -1);
        String url = uriResourceId > 0 ? getResources().getString(uriResourceId)
                : data == null ? getIntent().getExtras().getString("data") : data.toString();

        progressBar = (ProgressBar) findViewById(R.id.setting_webview_progressbar);
        webViewClient = new SettingWebViewClient(progressBar, this);
        webView = (WebViewWithFooter) findViewById(R.id.setting_webview);
        webView.setFooterVisibility(View.GONE);

        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);
        final TextView activityTitle = (TextView) findViewById(android.R.id.title);
        activityTitle.setText(getIntent().getExtras().getString("title"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is nulled after destroy, so nothing may use webView after onDestroy.
        webView.destroy();
        webView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause stops loading and clears the cache, so the reload in onResume fetches the
        // page again.
        webView.webView.stopLoading();
        webView.clearCache();
        WebViewWithFooter.noOp();
        webView.clearDisappearingChildren();
        webView.destroyDrawingCache();
        webView.freeMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.reload();
    }
}
