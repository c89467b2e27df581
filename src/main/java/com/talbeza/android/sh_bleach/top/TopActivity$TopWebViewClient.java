/*
 * Watches page loads for TopActivity and writes its pageFinished and pageLoadRequested flags. Two
 * seconds after the first finished load that follows a request, it calls the stored startup
 * notifier once.
 */
package com.talbeza.android.sh_bleach.top;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * トップ画面のメインとなるWebViewClientを表す。
 */
class TopActivity$TopWebViewClient extends WebViewClient {
    /** 親となるアクティビティ */
    final TopActivity activity;

    /**
     * コンストラクタ
     * @param activity 親となるアクティビティ
     */
    public TopActivity$TopWebViewClient(TopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Set on every finished load, which alone makes handleStartUpNotify refuse new notifiers.
        activity.pageFinished = true;

        if (activity.pageLoadRequested) {
            // Cleared at once so that later page finishes do not schedule another notification.
            activity.pageLoadRequested = false;

            // WebViewの読み込みが終了した後、しばらく間をおいてから開始処理に通知する
            activity.timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A notifier may never have been registered; once called, the field is nulled
                    // so it fires only once.
                    if (activity.startUpNotifier != null) {
                        activity.startUpNotifier.onStartUpNotify();
                        activity.startUpNotifier = null;
                    }
                }
            }, 2000);
        }
    }
}
