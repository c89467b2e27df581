/*
 * Wraps a WebView inflated from a layout, with a footer of reload, back and forward image buttons
 * whose alpha follows the loading state and the history. The inner ExtendWebViewClient updates the
 * footer when a page starts and finishes, and forwards each event to an optional client set
 * through setWebViewClient. On a load error it first retries in cache-first mode, then falls back
 * to the home page and an optional dialog. loadUrl can show a local .gz file by extracting it to a
 * uniquely named HTML file in a shared cache directory; that file is deleted on the next load or
 * on destroy. After destroy the WebView is null, and the null-guarded methods do nothing.
 */
package com.talbeza.android.sh_bleach;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.widget.BackGroundDecoratedFrameLayout;

import java.io.File;
import java.util.UUID;

/**
 * フッターつきのWebView
 */
public class WebViewWithFooter extends LinearLayout {

    /**
     * Read from R.string.homepage_url in the constructor; the reload button ignores this URL, and
     * finishing it clears history.
     */
    final String homeUrl;
    public WebView webView;
    Context context;
    /**
     * Set while an error dialog is open and cleared only by its OK button, so repeated errors
     * never stack dialogs.
     */
    boolean dialogShown = false;
    /**
     * False by default, so the error dialog appears only after setShowErrorDlg(true).
     */
    boolean showErrorDialog = false;
    ImageView reloadButton;
    /**
     * Optional second client set through setWebViewClient; the inner client forwards page events
     * to it instead of being replaced by it.
     */
    volatile WebViewClient externalWebViewClient;
    /**
     * True from onPageStarted until onPageFinished or a final error; the reload button does
     * nothing while it is set.
     */
    boolean loading = false;
    /**
     * Set when the home URL finishes loading, so that the history of the next finished page is
     * also cleared.
     */
    boolean homePageShown = false;
    /**
     * Delayed reveals of the WebView are posted here; posted runnables carry message code 0, so
     * removeMessages(0) cancels a pending reveal.
     */
    final Handler handler = new Handler();
    /**
     * When false, a final load error skips the home-page redirect and the dialog, and only makes
     * the WebView visible again after 500 ms.
     */
    boolean enableErrorAction = true;
    public WebSettings webSettings;
    private ImageView backButton;
    private ImageView forwardButton;
    private final BackGroundDecoratedFrameLayout footerLayout;

    /** テンポラリ用のディレクトリ (.gzをテンポラリファイルとして展開する際に使う) */
    private static final String cacheDir;
    static {
        cacheDir = MGFileManager.resolvePath("webview_with_footer_cache");
    }
    
    /**
     * cacheDir配下の削除がまだ行われていないかどうか。最初のインスタンス生成時に一度だけ削除する。
     */
    private static boolean cacheCleanupPending = true;

    class JSHandler {
        private final Context context;
        public JSHandler(Context context) {
            this.context = context;
        }
    }

    /**
     * WebViewClient installed on the inner WebView; it drives the footer and delegates to
     * externalWebViewClient.
     */
    class ExtendWebViewClient extends WebViewClient {
        private final UriAction uriAction;

        public ExtendWebViewClient(Context context) {
            uriAction = new UriAction(context);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // Our view doesn't handle form resubmission, so allow the POST to continue
                resend.sendToTarget();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!url.equals(homeUrl)) {
                // Full alpha marks reload as active; on the home page the button stays at the
                // dimmed alpha set in onPageStarted, matching the touch handler that ignores the
                // home URL.
                reloadButton.setAlpha(255);
            }
            loading = false;
            updateBackButton();
            updateForwardButton();

            // Trace: the home page finishes, clearHistory resets homePageShown, and then the flag
            // is set true. The next page to finish clears history again and resets the flag, so
            // the back stack loses the home page as well.
            if (homePageShown ||url.equals(homeUrl)) {
                clearHistory();
                if (url.equals(homeUrl)) {
                    homePageShown = true;
                }
            }
            if (externalWebViewClient != null) {
                externalWebViewClient.onPageFinished(view, url);
            }
            if (webView != null) {
                if (handler.hasMessages(0)) {
                    handler.removeMessages(0);
                }
                // The WebView becomes visible 500 ms after a page finishes, which undoes the
                // INVISIBLE set in onReceivedError.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.setVisibility(View.VISIBLE);
                        }
                    }
                }, 500);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Dimmed to alpha 100 while a page loads.
            reloadButton.setAlpha(100);
            loading = true;
            updateBackButton();
            updateForwardButton();
            if (externalWebViewClient != null) {
                externalWebViewClient.onPageStarted(view, url, favicon);
            }
        }

        /**
         * ページ読み込みエラーに応じたアクション
         */
        @Override
        public void onReceivedError(final WebView view, final int errorCode,
                final String description, final String failingUrl) {
            // WebViewを一旦非表示にする
            webView.setVisibility(View.INVISIBLE);
            // エラーになった時に、キャッシュ読み込みを試みる
            if (webView.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ELSE_NETWORK) {
                // すでにキャッシュ優先の設定で読み込みに失敗している
                loading = false;
                // This branch is reached only when cache-first mode is already set, either by
                // updateCacheMode or by the retry below; the external client hears the error only
                // here.
                if (externalWebViewClient != null) {
                    externalWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
                }
                if (!enableErrorAction) {
                    if (webView != null) {
                        if (handler.hasMessages(0)) {
                            handler.removeMessages(0);
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (webView != null) {
                                    webView.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 500);
                    }
                } else {
                    // The home page replaces any failed page other than itself; the message formats
                    // errorCode into the resource string.
                    if (!homeUrl.equals(failingUrl)) {
                        // Skipping the home URL keeps a failing home page from being reloaded over
                        // and over.
                        webView.loadUrl(homeUrl);
                    }

                    final String message = new String(
                        String.format(context.getString(R.string.webview_with_footer_internet_disconnected), errorCode));
                    if (!dialogShown && showErrorDialog) {
                        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(null).setMessage(message)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialogShown = false;
                                    }
                                }).create();
                        MGDialogManager.disableBackKey(dialog);
                        MGDialogManager.registerDialog(dialog, context);
                        dialogShown = true;
                        dialog.show();
                    }
                }

            } else {
                // キャッシュ優先の設定に切り替えて、再読み込みを試みる
                webView.getSettings().setCacheMode(
                        WebSettings.LOAD_CACHE_ELSE_NETWORK);
                // Example: under LOAD_DEFAULT a first failure lands here and reloads in
                // cache-first mode, and a second failure then takes the branch above.
                // updateCacheMode in loadUrl or reload sets the mode again for the next load.
                webView.reload();
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                HttpAuthHandler handler, String host, String realm) {
            if (externalWebViewClient != null) {
                externalWebViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The external client gets the first chance to claim the URL; only when it returns
            // false does UriAction decide.
            if (externalWebViewClient != null) {
                if (externalWebViewClient.shouldOverrideUrlLoading(view, url))
                    return true;
            }

            // The result is returned as is, so false lets the WebView load the URL itself.
            return uriAction.dispatchUri(url);
        }
    }
    
    
    private void setChromeClient(WebChromeClient wvcc) {
        webView.setWebChromeClient(wvcc);
    }

    public WebViewWithFooter(Context context, AttributeSet attrs) {
        super(context, attrs);

        WebViewClient webClient;

        this.context = context;

        homeUrl = this.context.getString(R.string.homepage_url);

        LayoutInflater inf = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inf.inflate(R.layout.web_view_with_footer, null);
        // The inflated layout fills this LinearLayout, and the later findViewById calls search
        // inside it.
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        webView = (WebView) v.findViewById(R.id.webview_with_footer_webview);
        webClient = new ExtendWebViewClient(this.context);
        webView.setWebViewClient(webClient);
        setChromeClient(new WebChromeClient());
        webSettings = webView.getSettings();
        webSettings.setLightTouchEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            webSettings.setPluginsEnabled(true);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webSettings.setPluginState(WebSettings.PluginState.ON);
        }

        // Picks the starting cache mode from the connection check before any page is loaded.
        updateCacheMode();

        webSettings.setAppCacheEnabled(true);
        final String appCachePath = MGFileManager.resolveStoragePath("cache", true);
        MGFileManager.makeDirectory(appCachePath);
        webSettings.setAppCachePath(appCachePath);
        webSettings.setDomStorageEnabled(true);

        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        setClickable(true);

        // Passing true also removes the on-disk cache each time an instance is built.
        webView.clearCache(true);

        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new JSHandler(this.context), "JSHandler");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }

        reloadButton = (ImageView) v.findViewById(R.id.webview_with_footer_reload_btn);
        reloadButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Touch events are not consumed, and reload runs only when no load is in progress
                // and the current URL is not the home URL.
                if (!loading) {
                    if (getCurrentUrl() == null || !getCurrentUrl().equals(homeUrl)) {
                        reload();
                    }
                }
                return false;
            }
        });

        backButton = (ImageView) v.findViewById(R.id.webview_with_footer_back_btn);
        backButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Navigates back only when history allows; the page callbacks refresh the button
                // alpha afterwards.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                return false;
            }
        });

        forwardButton = (ImageView) v.findViewById(R.id.webview_with_footer_forward_btn);
        forwardButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                return false;
            }
        });

        footerLayout = (BackGroundDecoratedFrameLayout) v.findViewById(R.id.webview_with_footer_footer);

        // The first instance deletes extracted files left in cacheDir from earlier runs.
        if (cacheCleanupPending) {
            // cacheDir配下に残っている一時ファイルを削除する
            MGFileManager.deleteFileAndBackup(cacheDir);
            cacheCleanupPending = false;
        }
    }
    
    /** 何もしないダミーメソッド */
    public static void noOp() {
    }

    /**
     * Alpha 255 when the WebView can go back, 100 otherwise; called from onPageStarted,
     * onPageFinished, loadUrl and clearHistory.
     */
    final void updateBackButton() {
        if (webView.canGoBack()) {
            backButton.setAlpha(255);
        } else {
            backButton.setAlpha(100);
        }
    }

    /**
     * Same rule as updateBackButton, applied to forward navigation.
     */
    final void updateForwardButton() {
        if (webView.canGoForward()) {
            forwardButton.setAlpha(255);
        } else {
            forwardButton.setAlpha(100);
        }
    }

    /**
     * 通信状態に応じてキャッシュの設定値を更新する。
     */
    private void updateCacheMode() {
        // When this returns true the mode is cache-first, so a load error goes straight to the
        // final-error branch of onReceivedError without the cache retry.
        if (MGConnectionManager.isEnabled()) {
            // キャッシュがあればキャッシュを使うように指定
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            // 既定のキャッシュ動作を指定
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }



    /** .gzを展開した一時ファイルのパス */
    private String tempFilePath = null;
    
    private void deleteTempFile() {
        if (tempFilePath != null) {
            // 一時ファイルを削除
            MGFileManager.deleteFileAndBackup(tempFilePath);
            // Resetting to null keeps a second call from deleting the file again.
            tempFilePath = null;
        }
    }
    
    /**
     * webViewのキャッシュをクリアします。
     */
    public final void clearCache() {
        webView.clearCache(false);
    }

    /**
     * 指定されたURLをロードします。
     * 
     * @param url ロードするURL
     */
    public final void loadUrl(String url) {
        // Deleting first keeps only the file of the current page on disk.
        deleteTempFile();
        
        if (url.endsWith(".gz")) {
            // ローカルの圧縮ファイルを展開して表示
            String tempFilePath;
            
            // Only local paths are extracted; an http or https URL ending in .gz throws
            // IllegalArgumentException.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                throw new IllegalArgumentException("WebViewWithFooter:Online gzip file has not been supported yet");
            }
            
            if (!MGFileManager.ensureDirectory(cacheDir, true)) {
                tempFilePath = null;
            } else {
                String filename = UUID.randomUUID().toString() + ".html";
                String destFilePath = cacheDir + File.separatorChar + filename;
                if (!MGFileManager.extractGZipFile(url, destFilePath)) {
                    tempFilePath = null;
                } else {
                    tempFilePath = destFilePath;
                }
            }
            this.tempFilePath = tempFilePath;
            
            url = "file://" + this.tempFilePath;
        }

        // The cache mode is chosen again for each load, so a cache-first switch left by an earlier
        // error is replaced by what the connection check selects.
        updateCacheMode();
        webView.loadUrl(url);
        // The buttons are refreshed at once, before the new page's callbacks arrive.
        updateBackButton();
        updateForwardButton();
    }

    /**
     * 現在保持しているWebViewを破棄します。
     */
    public final void destroy() {
        deleteTempFile();

        // Order: cancel the pending reveal, stop loading, detach the client so no more callbacks
        // reach the footer, then destroy; setting webView to null turns the guarded methods into
        // no-ops.
        if (webView != null) {
            handler.removeMessages(0);
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.freeMemory();
            webView.clearCache(false);
            setChromeClient(null);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * WebViewの処理を一時停止します。 WebViewが破棄されている場合は何も行いません。
     */
    public final void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * onPauseで一時停止したWebViewの処理を再開します。 WebViewが破棄されている場合は何も行いません。
     */
    public final void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * 現在のURLを取得します。 WebViewが破棄されている場合は null を返します。
     * 
     * @return 現在のURL
     */
    public final String getCurrentUrl() {
        if (webView != null) {
            return webView.getUrl();
        } else {
            return null;
        }
    }

    /**
     * WebViewを更新します。
     */
    public final void reload() {
        if (webView != null) {
            // Resets the cache mode the same way loadUrl does before reloading.
            updateCacheMode();
            webView.reload();
        }
    }

    /**
     * WebViewの不要になったメモリを開放します。 WebViewが破棄されている場合は何も行いません。
     */
    public final void freeMemory() {
        if (webView != null) {
            webView.freeMemory();
        }
    }
    

    /**
     * Also clears homePageShown, which onPageFinished relies on to clear history for only one page
     * after the home page.
     */
    public final void clearHistory() {
        webView.clearHistory();
        updateBackButton();
        updateForwardButton();
        homePageShown = false;
    }

    /**
     * Acts on the same footer view as setFooterVisibility, which looks it up again by id.
     */
    public final void hideFooter() {
        footerLayout.setVisibility(View.GONE);
    }

    /**
     * ページ読み込みエラー時の標準のアクションを有効にするか
     */
    public void setEnableErrorAction(boolean enabled) {
        enableErrorAction = enabled;
    }

    @Override
    public void setFocusable(boolean focusable) {
        // The focus setting goes to the inner WebView as well as to this layout.
        this.webView.setFocusable(focusable);
        super.setFocusable(focusable);
    }

    @Override
    public void setFocusableInTouchMode(boolean focusable) {
        this.webView.setFocusableInTouchMode(focusable);
        super.setFocusableInTouchMode(focusable);
    }

    /**
     * フッター部分の表示状態を設定
     */
    public void setFooterVisibility(int visibility) {
        findViewById(R.id.webview_with_footer_footer).setVisibility(visibility);
    }

    /**
     * 初期スケールの指定
     */
    public void setInitialScale(int scaleInPercent) {
        this.webView.setInitialScale(scaleInPercent);
    }

    /**
     * 接続エラーのダイアログを表示するかどうか
     */
    public void setShowErrorDlg(boolean show) {
        showErrorDialog = show;
    }

    /**
     * ページ読み込みのイベントを通知する追加のWebViewClientを登録します。
     * 
     * @param client 登録するWebViewClient
     */
    public void setWebViewClient(WebViewClient client) {
        // Does not replace ExtendWebViewClient; passing null stops forwarding and restores the
        // default HTTP auth handling.
        externalWebViewClient = client;
    }
}
