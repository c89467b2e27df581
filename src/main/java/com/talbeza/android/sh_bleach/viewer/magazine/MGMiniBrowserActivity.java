/*
 * Shows a web page, whose address comes from the launching intent's "url" extra, in a window
 * centred on the screen and sized to 80 percent of it, with close, back and forward buttons.
 * onCreate sizes the window, wires the buttons, and sets up the WebView with JavaScript, DOM
 * storage and a script bridge named AndroidMagazineViewer. The WebViewClient callbacks then keep
 * the button images and the progress bar in step with navigation. A screen size change posts
 * message 1 to MBAHandler, which calls resizeWindow again. Pause and resume send ViewerUtil
 * broadcasts for leaving to another app and for restarting rendering.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.viewer.common.ViewerUtil;

public class MGMiniBrowserActivity extends CustomActivity implements View.OnClickListener, MGActivity, MGBrowser {
    private ImageView closeButton;
    private ImageView backButton;
    private ImageView forwardButton;

    private WebView webView;
    private WebSettings webSettings;

    private String url;
    /**
     * Each flag records which image its button shows, so updateNavigationButtons sets a drawable
     * only when the state flips. Both start false in onCreate.
     */
    private boolean backEnabled;
    private boolean forwardEnabled;

    private MBAHandler handler;
    private int windowWidth;
    private int windowHeight;
    private int screenWidth;
    private int screenHeight;

    private MGBrowserJSHandler jsHandler;

    ProgressBar progressBar;

    /**
     * Set in onPause when the activity is hidden but not finishing. onResume then sends the
     * restart-rendering broadcast once and clears the flag.
     */
    private boolean resumeNeeded = false;

    /**
     * Handles only message code 1, which re-runs resizeWindow. Any other code is ignored.
     */
    private class MBAHandler extends Handler {
        final MGMiniBrowserActivity activity;

        MBAHandler(MGMiniBrowserActivity activity) {
            this.activity = activity;
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1: {
                    activity.resizeWindow();
                    break;
                }
            }
        }
    }

    /**
     * The close button and a back press with no history left both end here. The WebView stops
     * loading, its cache is dropped including disk files, and the view is blanked before the
     * activity finishes.
     */
    private void close() {
        webView.stopLoading();
        webView.clearCache(true /*includeDiskFiles*/);
        webView.clearView();
        finish();
    }

      /** WebViewの履歴の状態に応じて前のページ・次ページボタンの画像を設定 */
    public final void updateNavigationButtons() {
        // Each nested check changes an image only on a transition. For example, canGoBack staying
        // true across several page loads sets the back image once.
        if (webView.canGoBack()) {
            if (!backEnabled) {
                backButton.setImageResource(R.drawable.maga_viewer_browser_backpage);
                backEnabled = true;
            }
        } else if (backEnabled) {
            backButton.setImageResource(R.drawable.maga_viewer_browser_nobackpage);
            backEnabled = false;
        }

        if (webView.canGoForward()) {
            if (!forwardEnabled) {
                forwardButton.setImageResource(R.drawable.maga_viewer_browser_nextpage);
                forwardEnabled = true;
            }
        } else if (forwardEnabled) {
            forwardButton.setImageResource(R.drawable.maga_viewer_browser_nonextpage);
            forwardEnabled = false;
        }
    }

    /**
     * Example: a 1080x1920 display gives a 864x1536 window at x=108, y=192. The leftover space is
     * split evenly on both sides.
     */
    public final void resizeWindow() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;

        // 表示高さ、幅を画面の8割に設定
        this.windowWidth = (int)(this.screenWidth * 0.8);
        this.windowHeight = (int)(this.screenHeight * 0.8);

        // ダイアログの大きさを変更
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // LEFT|TOP gravity makes x and y offsets from the top-left corner. That is why half of the
        // leftover width and height centres the window.
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = (this.screenWidth -  this.windowWidth)/2;
        lp.y = (this.screenHeight - this.windowHeight)/2;
        lp.width = this.windowWidth;
        lp.height = this.windowHeight;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        if (v == this.closeButton) {
            close();
        } else if (v == this.backButton) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (v == this.forwardButton) {
            webView.goForward();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 縦横切り替え
        // 画面サイズが変更されている場合のみ
        boolean changed = false;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The stored width and height are last set by resizeWindow or by this method. A change in
        // either side schedules one resize.
        if (this.screenWidth != dm.widthPixels) {
            this.screenWidth = dm.widthPixels;
            changed = true;
        }
        if (this.screenHeight != dm.heightPixels) {
            this.screenHeight = dm.heightPixels;
            changed = true;
        }

        if (changed) {
            // Any pending resize is dropped, so a burst of changes leaves a single queued message.
            // Posting with zero delay runs the resize after this callback returns.
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            Message msg = handler.obtainMessage(1);
            handler.sendMessageDelayed(msg, 0);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maga_viewer_browser);

        // The handler is created before resizeWindow and before any configuration change can post
        // to it.
        handler = new MBAHandler(this);

        // ウィンドウサイズを設定
        this.resizeWindow();

        closeButton = (ImageView) findViewById(R.id.minibrowser_closebtn);
        backButton = (ImageView) findViewById(R.id.minibrowser_backbtn);
        forwardButton = (ImageView) findViewById(R.id.minibrowser_forwardbtn);

        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);

        backEnabled = false;
        forwardEnabled = false;

        progressBar = (ProgressBar) findViewById(R.id.minibrowser_progress);

        webView = (WebView) findViewById(R.id.browser_view);
        // History updates and page starts refresh the back and forward images. The progress bar
        // shows from page start until page finish.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                updateNavigationButtons();
            }

            @Override
            public void onPageFinished(WebView webView, String str) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
                updateNavigationButtons();
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // setDisplayZoomControls exists from API 11 on. It hides the on-screen zoom buttons while
        // pinch zoom stays enabled.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }

        jsHandler = new MGBrowserJSHandler(this);
        // Page scripts reach the MGBrowserJSHandler methods exposed to JavaScript through the
        // global name AndroidMagazineViewer.
        webView.addJavascriptInterface(jsHandler, "AndroidMagazineViewer");

        Intent intent = getIntent();
        url = intent.getStringExtra("url");

        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back and menu key downs are consumed so the framework never acts on them. Back is
        // handled on key up instead.
        if (KeyEvent.KEYCODE_BACK != keyCode && KeyEvent.KEYCODE_MENU != keyCode) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        return true;
        //バックキーに加えてメニューキーの処理も行いたくない場合はkeyCodeに応じて処理を振り分けてください
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // Back walks the WebView history and closes the browser when there is none. True is
        // returned for every key up, including keys other than back.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                close();
            }
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing is false when the activity is only covered, not closed through close() or
        // finish.
        if (!isFinishing()) {
            //登録されているBroadcastReceiverに対して、本アプリ以外がフォアグラウンドになったことを伝える
            ViewerUtil.sendOnChangeOtherAppBroadcast(this);
            //クローズ処理が行われていない場合のみ、復帰時の処理を指定
            resumeNeeded = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeNeeded) {
            ViewerUtil.sendRestartRenderingBroadcast(this);
            resumeNeeded = false;
        }
    }
}
