/*
 * Shows a help page in the parent's web view. At creation it picks either an online page or one
 * bundled in the app assets, based on MGConnectionManager.isEnabled(), and any load error falls
 * back to the bundled page. offlineMode records that the bundled page is showing; onShow and
 * onResume load the online page when offlineMode is set and isEnabled() returns false. The
 * MainActivityInterface methods either do nothing or return false.
 */
package com.talbeza.android.sh_bleach;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.main.MainActivity.MainActivityInterface;
import com.talbeza.android.sh_bleach.main.MainActivity.OnStartUpNotifyInterface;

public class HelpActivity extends DefaultWebActivity implements MainActivityInterface {
    WebViewWithFooter webView;
    // true while the bundled help page is shown instead of the online one
    boolean offlineMode = false;

    @Override
    public final void setLoading(boolean isVisible) {
    }

    @Override
    public final boolean handleStartUpNotify(OnStartUpNotifyInterface notifier) {
        return false;
    }

    @Override
    public final boolean canGoBack() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (!MGConnectionManager.isEnabled()) {
            intent.setData(Uri.parse("http://www.comics.example/xmedia/bleach/helpand/help.html"));
        } else {
            intent.setData(Uri.parse("file:///android_asset/help/help.html"));
            this.offlineMode = true;
        }
        // The data URI must be set before super.onCreate, because DefaultWebActivity.onCreate
        // loads the intent's data URI.
        setIntent(intent);
        super.onCreate(savedInstanceState);
        this.webView = (WebViewWithFooter) findViewById(R.id.main_webview);
        this.webView.setFooterVisibility(View.GONE);
        this.webView.setShowErrorDlg(false);
        // Zoom controls and zoom support are turned off for the help page.
        WebSettings settings = this.webView.webSettings;
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        this.webView.setEnableErrorAction(false);
        // Replacing the client removes the parent's client. Page loads then no longer drive the
        // progress bar or title, and the com-access-webview and .m3u8 handling no longer applies.
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error swaps in the bundled page and sets offline mode, so a later
                // onShow or onResume can load the online page again.
                HelpActivity.this.webView.loadUrl("file:///android_asset/help/help.html");
                HelpActivity.this.offlineMode = true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        this.webView.destroy();
        super.onDestroy();
    }

    @Override
    public final void onShow() {
        reloadHelpIfOffline("http://www.comics.example/xmedia/bleach/helpand/help.html");
    }

    @Override
    public void onResume() {
        // The reload check runs before super.onResume.
        reloadHelpIfOffline("http://www.comics.example/xmedia/bleach/helpand/help.html");
        super.onResume();
    }

    private void reloadHelpIfOffline(String url) {
        // Loads the given URL and clears the flag only when offline mode is set and isEnabled()
        // returns false; otherwise nothing changes.
        if (this.offlineMode && !MGConnectionManager.isEnabled()) {
            this.webView.loadUrl(url);
            this.offlineMode = false;
        }
    }
}
