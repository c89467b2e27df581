/*
 * Shows network ads inside a NetAdContainer and starts fetches when the view is sized or its
 * window visibility changes. onRefreshRequest checks enabled, visibility, minimum size and the
 * loading flag. It then runs a new NetAdRestClient on its own thread, and results come back
 * through handler to that client. The client reports through the AdListener callbacks:
 * onAdReceived builds a view for the ad's type and flips to it, and onFetchFinished lets the next
 * request start.
 */
package com.talbeza.netad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;

public class AdView extends LinearLayout implements AdListener
{    
    /** 指定した広告サイズの最低幅 */
    private static final int MIN_WIDTH_DP = 320;
    
    /** 指定した広告サイズの最低高さ */
    private static final int MIN_HEIGHT_DP = 48;
    
    /**
     * Created without a Looper, so it runs on the thread that builds the AdView; messages go to
     * whichever restClient was made last.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            /* 取得結果をRESTクライアントに渡し、AdViewのAdContainerを更新させる */
            if (restClient != null) {
                restClient.handleMessage(msg);
            }
        }
    };
    
    private final int initialInterval = 60;
    /**
     * Starts at 60 and is not changed in this class; getRefreshInterval reports it.
     */
    private int refreshInterval = initialInterval;;
    protected Ad currentAd = null;
    protected NetAdContainer container;
    NetAdRestClient restClient;
    
    /** ウィンドウの表示状態（View.VISIBLE:表示中） */
    private int visibility;
    
    /** 実幅 */
    private int width;
    
    /** 実高さ */
    private int height;
    
    /* View要素に用いる色 */
    private int backgroundColor = 0xFF000000;
    /**
     * Opaque white and opaque green in ARGB form.
     */
    private int primaryColor = 0xFFFFFFFF;
    private int accentColor = 0xFF00FF00;
    
    /** デフォルトではtrue */
    private boolean enabled = true;
    
    /** Adを要求する処理中ならtrue */
    private boolean loading = false;
    
    private boolean windowFocused;
    
    public AdView(Context context) {
        this(context, null);
    }
    
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);

        container = new NetAdContainer(context);
        NetAd.init(context);

        addView(container, new LayoutParams(LayoutParams.FILL_PARENT, MIN_HEIGHT_DP));
    }
    
    @Override
    public void setBackgroundColor(int color) {
        // The superclass is not called, so the layout's own background stays unchanged; the color
        // is passed only to ad views built later.
        backgroundColor = color;
    }
    
    public void setOutOfMemoryErrorListener(OutOfMemoryErrorListener outOfMemoryErrorListener) {
        // Stored in the process-wide Config singleton, which saves its whole table to its file on
        // each setEntry.
        Config.getInstance().setEntry("OutOfMemoryErrorListener", outOfMemoryErrorListener);
    }
    public void setEmbeddedBannerAd(Bitmap bmp, String url) {
        Config config = Config.getInstance();
        // Config saves its whole table by serialization, which a Bitmap does not support: its PNG
        // bytes are kept. A null bitmap stores nothing, as setEntry does with a null value.
        if (bmp != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
            config.setEntry("EmbeddedBanner", png.toByteArray());
        }
        // setEntry ignores a null url, so an earlier URL stays stored.
        config.setEntry("EmbeddedBannerURL", url);
    }
    
    /**
     * AdViewの広告配信を有効/無効に切り替える。<br>
     * 無効の間に onSizeChanged()や onWindowVisibilityChanged()が呼ばれても新規に広告配信が始まることはない。
     * @param enable trueの場合有効化 / falseの場合無効化
     */
    @Override
    public void setEnabled(boolean enable) {
        // Only onRefreshRequest reads this; the superclass is not called, so View's own enabled
        // state does not change.
        enabled = enable;
    }
    
    /**
     * 広告の更新間隔を返す。
     */
    @Override
    public int getRefreshInterval() {
        return refreshInterval;
    }
    
    /**
     * 広告の取得に成功した場合に呼び出される <br> <br> 引数 @ad nullの場合は、広告取得に失敗したことを表す
     * @param ad 取得した広告
     */
    @Override
    public final void onAdReceived(Ad ad) {
        // A null ad leaves the current view in place.
        if (ad != null) {
            
            currentAd = ad;
            
            // set Ad if obtained
            View nextView = null;
            if (currentAd.adType == AdType.STANDARD) {
                nextView = currentAd.createStandardView(getContext(), primaryColor, accentColor, backgroundColor);
            }
            else if (currentAd.adType == AdType.BANNER) {
                nextView = currentAd.createBannerView(getContext(), primaryColor, accentColor, backgroundColor);
            }
            else if (currentAd.adType == AdType.HTML) {
                nextView = currentAd.createHtmlView(getContext(), primaryColor, accentColor, backgroundColor);
            }
            else {
                // 未対応の広告形式なので表示しない
                return;
            }
            // The new view is added and flipped to first, so the container's animations run
            // between the old and new ad. The old view is removed only afterwards. On the first ad
            // currentView is null and nothing is removed.
            container.addView(nextView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            container.showNext();
            // 古い広告ViewをRemove
            if (container.currentView != null) {
                container.removeView(container.currentView);
            }
            container.currentView = nextView;
        }
    }
    
    /**
     * 広告取得の1サイクルが終了した時に呼び出される。
     */
    @Override
    public final void onFetchFinished(final Ad ad) {
        // This is the only place loading is cleared; until it runs, onRefreshRequest refuses new
        // requests.
        loading = false;
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        width = newWidth;
        height = newHeight;
        onRefreshRequest();
    }
    
    @Override
    public void onWindowFocusChanged(boolean windowFocused) {
        this.windowFocused = windowFocused;
    }
    
    /**
     * Reports the window visibility saved by onWindowVisibilityChanged, not this view's own
     * setting. It starts at 0, which is View.VISIBLE, so before the first window callback the view
     * counts as visible.
     */
    @Override
    public int getVisibility() {
        return visibility;
    }
    
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        this.visibility = visibility;
        onRefreshRequest();
    }
    
    /**
     * 広告配信要求の更新処理を開始する <br> <br> 更新処理を実施して各AdContainerを更新処理の対象としたか、する必要がないのかを戻り値で表す
     */
    @Override
    public final boolean onRefreshRequest() {
        boolean isStarted = false;
        // For example, a width of 300 is refused because it is below 320. A second call before
        // onFetchFinished is refused because loading is still true.
        if (enabled == false || visibility != View.VISIBLE || width < MIN_WIDTH_DP || height < MIN_HEIGHT_DP || loading == true) {
            // 無効、このAdViewが画面に表示されていない、サイズが足りない
            // もしくは既に広告を取得する処理が行われているので何もせずreturn
            return false;
        }
        // Set before the thread starts, so a call arriving before the fetch ends is refused.
        loading = true;
        // 広告取得処理を実際に行うスレッドを作成
        restClient = new NetAdRestClient(getContext(), handler, this);
        Thread adRequestThread = new Thread(restClient);
        // スレッドのstart
        adRequestThread.start();
        isStarted = true;
        
        return isStarted;
    }
}
