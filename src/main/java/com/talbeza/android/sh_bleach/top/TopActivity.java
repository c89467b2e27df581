/*
 * Builds the start-up screen: a local HTML page in a WebView, one ad view and an RSS news text
 * view. onCreate loads the page and sets pageLoadRequested. The WebViewClient shares that flag and
 * pageFinished, and later calls any notifier that handleStartUpNotify accepted in the meantime.
 * Between onStart and onStop the activity observes the network connection. Each notification while
 * started schedules an ad reload 500 ms later, and a content update result also refetches the news
 * feed. Pause, resume and destroy are forwarded to the ad views.
 */
package com.talbeza.android.sh_bleach.top;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.WebViewUtil;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$NetworkConnectionInfo$NotifyType;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.sh_bleach.common.SLIM;
import com.talbeza.android.sh_bleach.main.MainActivity;
import com.talbeza.android.sh_bleach.news.RSSTextView;
import com.talbeza.android.sh_bleach.promotion.PBAdView;
import com.talbeza.android.sh_bleach.promotion.PublisEnhancedCreateJsonAd$JsonType;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 起動時に表示されるアクティビティを表す。
 * 部分的なWebViewとRSSの表示領域及び広告領域を含む。
 */
public class TopActivity extends CustomActivity implements MainActivity.MainActivityInterface {
    /** 特集等表示用WebView */
    private WebView webView;
    /** 広告表示 */
    final List<PBAdView> adViews = new ArrayList<PBAdView>();
    /** お知らせ表示用テキストビュー */
    private RSSTextView newsTextView;
    /** このアクティビティがstopped状態か否か */
    boolean stopped = true;
    /** ページ読み込みを要求したか否か */
    boolean pageLoadRequested = false;
    /** ページの読み込みが完了したか否か */
    boolean pageFinished = false;
    /** {@link #pageFinished}が`true`となった際の通知を受け取るコールバック */
    MainActivity.OnStartUpNotifyInterface startUpNotifier;

    /** Observer for contents updates */
    private final Observer contentsObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // The stopped flag is checked before data is read, so while stopped no ad refresh is
            // scheduled and no news request is made.
            if (!stopped) {
                // 広告の更新を予約する
                scheduleAdRefresh();
            } else {
                return;
            }

            // コンテンツの更新が完了したか否かを判定
            ObserverNotificationInfo info = (ObserverNotificationInfo) data;
            // Only a network-connection notification of type UPDATE_CONTENTS_RESULT refetches the
            // news; any other notification gets only the ad refresh above.
            if (info.observerType == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER) {
                if (info.networkConnectionInfo.notifyType == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.UPDATE_CONTENTS_RESULT) {
                    // お知らせテキストを取得する
                    updateNewsText();
                }
            }
        }
    };

    /** 遅延処理用ハンドラ */
    Handler timerHandler = new Handler();

    @Override
    public final boolean canGoBack() {
        return false;
    }

    @Override
    public final boolean handleStartUpNotify(MainActivity.OnStartUpNotifyInterface notifier) {
        // Accepts the notifier only between loadUrl in onCreate and the first page finish. True
        // means the WebViewClient will call it back after its delay; false means it is not stored
        // and no callback will come from here.
        if (pageLoadRequested && !pageFinished) {
            startUpNotifier = notifier;
            return true;
        }
        return false;
    }

    @Override
    public final void onShow() {
        // Each show refetches the news and restores focus, as onCreate does.
        updateNewsText();
        newsTextView.requestFocus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_activity);
        checkStorageOnResume = false;

        // 特集のビューを生成する
        webView = (WebView) findViewById(R.id.top_webview);
        WebViewUtil.configureWebView(webView);
        WebViewClient internalWebViewClient = new TopActivity$TopWebViewClient(this);
        webView.setWebViewClient(internalWebViewClient);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        webView.setLayoutParams(layoutParams);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(false); // 画面の縮小表示を切る
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false); // ズームアウトを切る
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); // スクロールバーをWebViewレイアウトの外側配置に
        webView.setLongClickable(false); // 長押しをさせない
        webView.setClickable(false); // ビュータッチさせない
        webView.loadUrl("file:///android_asset/app_top/apptop.html");
        // Set after loadUrl; the WebViewClient clears it on the first finish, which closes the
        // window for handleStartUpNotify.
        pageLoadRequested = true;

        // 広告のビューを生成する
        final String[] adInfo = getResources().getStringArray(R.array.top_banner_url);
        final String[] defaultHtmlPath = getResources().getStringArray(R.array.top_banner_default);
        // The loop runs exactly once, with index 0, so only the first entry of each string array
        // is used, for the one ad view found by id.
        for (int index = 0; index <= 0; ++index) {
            final PBAdView adView = (PBAdView) findViewById(R.id.beta_top_tag_view);

            // Set default html asset and ad url
            adView.setDefaultAssetHtml(defaultHtmlPath[index]);
            String adUrl = SLIM.decode(adInfo[index]);
            PublisEnhancedCreateJsonAd$JsonType jsonType = PublisEnhancedCreateJsonAd$JsonType.AUTO;
            adView.setUrl(adUrl, jsonType);

            // Add the ad to the list
            adViews.add(adView);
        }

        // RSSの表示するテキストビューを取得する
        newsTextView = (RSSTextView)findViewById(R.id.beta_top_news);
        updateNewsText();
        newsTextView.requestFocus();
    }

    @Override
    protected void onDestroy() {
        // The ad views are released and the list emptied, so any reload still queued on
        // timerHandler iterates an empty list.
        WebViewUtil.clearWebView(webView);
        for (PBAdView view : adViews) {
            view.release();
        }
        adViews.clear();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // A long-pressed MENU key is consumed; every other key returns false as unhandled,
            // without calling super.
            if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) {
                // ロングタップのMENUキーは無効
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 広告をポーズにする
        for (PBAdView view : adViews) {
            view.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 広告を再開する
        for (PBAdView view : adViews) {
            view.showAd();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // タイマーで広告のリロード処理を行うようオブザーバを登録する
        stopped = false;
        scheduleAdRefresh();
        ((PBApplication) getApplication()).getNetworkConnection().addObserver(contentsObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set before the observer is removed; update checks it and does nothing while stopped.
        stopped = true;
        ((PBApplication) getApplication()).getNetworkConnection().deleteObserver(contentsObserver);
    }

    /**
     * 広告更新を予約する。
     */
    final void scheduleAdRefresh() {
        // The runnable reads adViews when it runs 500 ms later, not when it is posted.
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (PBAdView adView : adViews) {
                    adView.startLoading();
                }
            }
        }, 500);
    }

    /**
     * RSSデータを更新する。
     */
    final void updateNewsText() {
        // Called from onCreate, onShow and the observer; it requests the feed for the
        // application's did.
        PBApplication app = (PBApplication) getApplication();
        String did = app.getDid();
        newsTextView.requestFeed(did);
    }

    @Override
    public final void setLoading(boolean isPreviewMode) {
    }
}
