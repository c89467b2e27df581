/*
 * Shows a single in-app web page in a WebView with JavaScript and DOM storage on, and keeps every
 * followed link inside that same WebView. The Back key and canGoBack step back through the
 * WebView's own history before the activity falls back to the default key handling. The other
 * MainActivityInterface callbacks do nothing here.
 */
package com.talbeza.android.sh_bleach.link;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.main.MainActivity;

/**
 * リンクアクティビティ
 */
public class LinkActivity extends CustomActivity implements MainActivity.MainActivityInterface{

    private WebView webView;

    @Override
    public final boolean handleStartUpNotify(MainActivity.OnStartUpNotifyInterface notify) {
        // Returning false reports that this screen does not handle the start-up notice.
        return false;
    }

    @Override
    public final void setLoading(boolean isActive) {
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final boolean canGoBack(){
        // Reports false until onCreate has created the WebView, so callers may ask before the view
        // exists.
        boolean flg = false;
        if(webView != null){
            flg = webView.canGoBack();
        }
        return flg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkStorageOnResume = false;
        setContentView(R.layout.link_activity);
        webView = (WebView) findViewById(R.id.link_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl("http://www.vendor.example/");
        // リンク先もこのWebView内で開く
        webView.setWebViewClient(new WebViewClient(){
            // Loading the URL here and returning true keeps the link in this WebView instead of
            // handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is used only while the WebView has pages to go back to; otherwise the key goes to
        // the superclass as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView.canGoBack())) {
            webView.goBack();
            result = true;
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


}
