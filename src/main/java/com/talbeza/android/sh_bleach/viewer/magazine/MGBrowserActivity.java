/*
 * Activity that shows the URL from the "url" intent extra in a WebView. The WebView has
 * JavaScript, DOM storage and pinch zoom enabled, and MGBrowserJSHandler is registered as the
 * AndroidMagazineViewer script object. The back key walks back through the WebView history and
 * closes the browser once no history is left. The menu offers close and reload. onPause and
 * onResume send paired ViewerUtil broadcasts, linked through wasPaused, so the viewer behind this
 * activity knows when another app takes over and when to restart rendering.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.viewer.common.ViewerUtil;
import com.talbeza.android.util.WindowUtil;

public class MGBrowserActivity extends CustomActivity implements MGBrowser {
    /**
     * Package-private so MGBrowserActivity$1 can read the page title from it.
     */
    WebView webView;
    private MGBrowserJSHandler jsHandler;
    /** 表示するURL */
    private String url;
    /**
     * Set only by a pause that does not finish the activity, so onResume sends the restart
     * broadcast once per such pause.
     */
    private boolean wasPaused = false;
    
    // WebViewのWebSettings
    private WebSettings webSettings;
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, which is why the progress feature
        // is requested first.
        super.onCreate(savedInstanceState);
        
        // プログレス表示
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // コンテンツ設定
        setContentView(R.layout.magazine_viewer_browser);
        // The "extra" bundle is optional; without it the window's full-screen state is left as it
        // is.
        Bundle extras = getIntent().getBundleExtra("extra");
        if (extras != null) {
            boolean fullScreenModeFlag = extras.getBoolean("fullscreen", false);
            WindowUtil.setFullScreen(getWindow(), fullScreenModeFlag);
        }
        
        // 画面UI部品
        webView = (WebView)findViewById(R.id.webview);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new MGBrowserActivity$1(this));
        webView.setWebChromeClient(new WebChromeClient());
        
        webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setPluginsEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // setDisplayZoomControls exists only from Honeycomb on; it hides the on-screen zoom
        // buttons while pinch zoom stays enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }

        jsHandler = new MGBrowserJSHandler(this);
        // Page scripts reach jsHandler under the global name AndroidMagazineViewer.
        webView.addJavascriptInterface(jsHandler, "AndroidMagazineViewer");
        
        // URLを取得
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        
        webView.loadUrl(url);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.magazine_browser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Close and reload are the only ids handled; every item, known or not, returns true.
        if (R.id.menu_browser_close == id) {
             closeBrowser();
        }
        else if (R.id.menu_browser_reflesh == id) {
            webView.reload();
        }
        return true;
    }

    /**
     * True only for KEYCODE_MENU.
     */
    private static boolean isMenuKey(int keyCode) {
        boolean isMenu;
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
            isMenu = true;
            break;
        default:
            isMenu = false;
        }
        return isMenu;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean done = false;
        
        // The menu key returns false and the back key returns true, which consumes the key-down;
        // every other key goes to the superclass. The back action itself runs in onKeyUp.
        if (isMenuKey(keyCode)) {
            done = true;
        }
        else if (KeyEvent.KEYCODE_BACK != keyCode) {
            return super.onKeyDown(keyCode, event);
        }
        
        return !done;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean done = false;
        
        // On back key-up, goes one step back in the WebView history, or closes when there is none.
        // The return is true for back and for other keys, and false for the menu key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (webView.canGoBack()) {
                // 履歴に戻る
                webView.goBack();
            }
            else {
                // 履歴がなければブラウザを閉じる
                closeBrowser();
            }
        }
        else if (isMenuKey(keyCode)) {
            done = true;
        }
        
        return !done;
    }
    
    private void closeBrowser() {
        // Stops loading and clears the view before finish. clearCache(false) clears only the
        // in-memory cache and keeps files on disk.
        webView.stopLoading();
        webView.clearCache(false);
        webView.clearView();
        
        this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No broadcast is sent when the pause comes from finishing, for example from closeBrowser.
        if ( !isFinishing() ) {
            Context context = this;
            ViewerUtil.sendOnChangeOtherAppBroadcast(context);
            wasPaused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the restart broadcast only if the matching other-app broadcast was sent in
        // onPause.
        if (wasPaused) {
            Context context = this;
            ViewerUtil.sendRestartRenderingBroadcast(context);
            wasPaused = false;
        }
    }
}
