/*
 * Shows one network ad inside a LinearLayout. startLoading creates a NetAdBase with this view as
 * its listener and starts a fetch. onAdReceived then builds either a banner image view or a
 * WebView for the ad and replaces the children with it. pause marks the view as suspended; ads
 * that arrive during that time are only recorded in currentAd, and showAd replays the recorded ad
 * through netAd. The default-ad setters fill the view only while Config holds no cached ad for the
 * URL and no fetched ad has been shown. release cancels the client and clears the views.
 */
package com.talbeza.android.sh_bleach.promotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.WebViewUtil;
import com.talbeza.android.util.ImageViewUtil;
import com.talbeza.netad.Ad;
import com.talbeza.netad.AdType;
import com.talbeza.netad.AdListener;
import com.talbeza.netad.Config;
import com.talbeza.netad.NetAdRestClient;

import java.io.InputStream;

public class PBAdView extends LinearLayout implements AdListener {
    /**
     * Holds the last ad received or set as the default. showAd replays it after a pause.
     */
    public Ad currentAd;
    final Context context;
    private PublisEnhancedCreateJsonAd$JsonType jsonType;
    private String url = null;
    public NetAdBase netAd = null;
    /**
     * Set once a fetched ad has been drawn or recorded. It blocks default views, and it makes
     * banner taps run netAd's action instead of the ad's own action.
     */
    boolean adShown = false;
    /**
     * Holds the URL loaded in adView. A later load of the same URL reloads that WebView instead of
     * inflating a new one.
     */
    private String loadedUrl = null;
    /**
     * Holds the last layout built by loadUrlView, so it can be reloaded, paused or cleared.
     */
    private View adView = null;
    /**
     * True between pause and showAd. Ads that arrive in that time are stored but not drawn.
     */
    private boolean suspended = false;
    final Handler handler = new Handler();
    /**
     * This value is copied to the client's useCache only when the NetAdBase is created, so
     * setSaveAdCache must be called before startLoading. The same holds for cacheIdentifier.
     */
    private boolean saveCache = true;
    public String cacheIdentifier = null;

    public PBAdView(Context context) {
        super(context);
        this.context = context;
    }

    public PBAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    // Translucent overlay shown while the ad is pressed.
    private static Bitmap createOverlayBitmap(int width, int height) {
        // ALPHA_8 stores only alpha, so the fill colour decides only how opaque the overlay is.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(1140850688);
        return bitmap;
    }

    private View loadUrlView(String url) {
        // For the same URL as last time, this reloads the existing WebView and returns the view
        // already built.
        if (this.loadedUrl != null && this.loadedUrl.equals(url)) {
            WebView webView = (WebView) this.adView.findViewById(R.id.pbad_webview_button_webview);
            webView.reload();
            return this.adView;
        }
        // Releases any previous WebView before a new one is inflated.
        clearWebView();
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        View urlView = inflater.inflate(R.layout.pbad_webview_view, (ViewGroup) null);
        final ImageView imageView = (ImageView) urlView.findViewById(R.id.pbad_webview_button_filter);
        // The 1x1 overlay is stretched by FIT_XY to whatever rectangle the page script asks for.
        Bitmap overlay = createOverlayBitmap(1, 1);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(overlay);
        final WebView webView = (WebView) urlView.findViewById(R.id.pbad_webview_button_webview);
        WebViewUtil.configureWebView(webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new PBAdWebViewClient(this.context));
        WebSettings webSettings = webView.getSettings();
        webSettings.setLightTouchEnabled(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setClickable(true);
        // Press-effect callbacks invoked from the ad page's script.
        webView.addJavascriptInterface(new Object() {
            @android.webkit.JavascriptInterface
            public void reqOnDownEffect(float top, float left, float width, float height) {
                final float x = left;
                final float y = top;
                final float w = width;
                final float h = height;
                PBAdView.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) imageView.getLayoutParams();
                        params.x = (int) x;
                        params.y = (int) y;
                        params.width = (int) w;
                        params.height = (int) h;
                        imageView.setLayoutParams(params);
                        imageView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @android.webkit.JavascriptInterface
            public void reqOnUpEffect() {
                PBAdView.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setVisibility(View.GONE);
                    }
                });
            }
        }, "jsi");
        webView.loadUrl(url);
        this.loadedUrl = url;
        this.adView = urlView;
        return urlView;
    }

    private View createAdView(final Ad ad) {
        // Returns null for a null ad, for a banner whose bitmap cannot be obtained, and for any
        // type other than BANNER and HTML. Callers then keep the current view.
        if (ad == null) {
            return null;
        }
        switch (ad.adType) {
            case BANNER:
                Bitmap bitmap = ad.getBitmap(500);
                if (bitmap == null) {
                    return null;
                }
                // The WebView is cleared only after the bitmap is known, so a failed banner leaves
                // a shown HTML ad untouched.
                clearWebView();
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
                View bannerView = inflater.inflate(R.layout.pbad_banner_view, (ViewGroup) null);
                final ImageView overlay = (ImageView) bannerView.findViewById(R.id.pbad_banner_button_filter);
                // The overlay matches the banner's pixel size.
                Bitmap overlayBmp = createOverlayBitmap(bitmap.getWidth(), bitmap.getHeight());
                overlay.setImageBitmap(overlayBmp);
                ImageView bannerImg = (ImageView) bannerView.findViewById(R.id.pbad_banner_button_image);
                bannerImg.setImageBitmap(bitmap);
                bannerImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Once a fetched ad has been shown, taps run the action stored by netAd.
                        // Before that, as with a default ad, the tapped ad's own action runs.
                        if (PBAdView.this.adShown) {
                            NetAdBase adBase = PBAdView.this.netAd;
                            PublisEnhancedCreateJsonAd$NetAdActionFactory.executeAction(adBase.context, adBase.action);
                            return;
                        }
                        PBNetAdUtil.handleAdClick(PBAdView.this.context, ad);
                    }
                });
                bannerImg.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View view, MotionEvent event) {
                        // Every case returns false, so the touch still reaches the click listener.
                        // The overlay only gives press feedback.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                overlay.setVisibility(View.VISIBLE);
                                return false;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                overlay.setVisibility(View.GONE);
                                return false;
                            case MotionEvent.ACTION_MOVE:
                            default:
                                return false;
                        }
                    }
                });
                return bannerView;
            case HTML:
                // The action URL received by netAd takes precedence over the ad's own URL.
                if (this.netAd != null && this.netAd.action != null) {
                    return loadUrlView(this.netAd.action.url);
                }
                return loadUrlView(ad.getUrl());
            default:
                return null;
        }
    }

    private boolean hasCachedAd() {
        // Looks up the Config entry stored under the page URL. It counts as cached only for a
        // banner that has a bitmap or for any HTML ad.
        Object obj = Config.getInstance().getEntry(this.url);
        if (obj != null && (obj instanceof PublisEnhancedCreateJsonAd$NetAdJsonInfo)) {
            PublisEnhancedCreateJsonAd$NetAdJsonInfo adInfo = (PublisEnhancedCreateJsonAd$NetAdJsonInfo) obj;
            if (adInfo.adType == AdType.BANNER && adInfo.hasBitmap()) {
                return true;
            }
            if (adInfo.adType == AdType.HTML) {
                return true;
            }
        }
        return false;
    }

    private void clearWebView() {
        // References are dropped after clearing, so the next loadUrlView builds a fresh view even
        // for the same URL.
        if (this.adView != null) {
            WebView webView = (WebView) this.adView.findViewById(R.id.pbad_webview_button_webview);
            WebViewUtil.clearWebView(webView);
            this.loadedUrl = null;
            this.adView = null;
        }
    }

    public final void showAd() {
        // Replays only when the view is paused and an ad is recorded. netAd.onAdReceived forwards
        // back to this view's onAdReceived, which draws the ad now that suspended is false.
        // Without netAd, the ad stays recorded but is not redrawn.
        if (this.currentAd != null && this.suspended) {
            this.suspended = false;
            if (this.netAd != null) {
                this.netAd.onAdReceived(this.currentAd);
                return;
            }
            return;
        }
        this.suspended = false;
    }

    @Override
    public void onAdReceived(Ad ad) {
        boolean set = false;
        if (ad == null) {
            return;
        }
        if (ad != null) {
            // While suspended, the view is not rebuilt, but the ad is still recorded through
            // setAdCache for showAd.
            if (this.suspended) {
                set = true;
            } else {
                View adView = createAdView(ad);
                // If no view can be built, currentAd and adShown keep their old values.
                if (adView != null) {
                    removeAllViews();
                    addView(adView);
                    this.adShown = true;
                    set = true;
                }
            }
            if (set) {
                this.adShown = true;
                setAdCache(ad);
            }
        }
    }

    @Override
    public final void onFetchFinished(Ad ad) {
    }

    @Override
    public boolean onRefreshRequest() {
        return false;
    }

    @Override
    public int getRefreshInterval() {
        return 600;
    }

    public final void pause() {
        // Before any ad is known, pause does nothing and leaves suspended false.
        if (this.currentAd != null) {
            // Banners are removed outright. HTML ads keep their WebView but have loading stopped
            // and caches cleared, and showAd's replay then reloads the same URL in that WebView.
            if (this.currentAd.adType == AdType.BANNER) {
                removeAllViews();
            } else if (this.currentAd.adType == AdType.HTML && this.adView != null) {
                WebView webView = (WebView) this.adView.findViewById(R.id.pbad_webview_button_webview);
                webView.stopLoading();
                webView.clearCache(false);
                webView.clearView();
                webView.clearFormData();
                webView.clearHistory();
                webView.clearDisappearingChildren();
                webView.clearMatches();
                webView.clearSslPreferences();
                webView.destroyDrawingCache();
                webView.freeMemory();
            }
            this.suspended = true;
        }
    }

    public final synchronized void startLoading() {
        // Nothing happens until setUrl has supplied a URL.
        if (this.url != null) {
            // The NetAdBase is built only once, and the cache settings are applied only here.
            // Later calls just start another fetch, which NetAdBase ignores while one is running.
            if (this.netAd == null) {
                this.netAd = new NetAdBase(this.context, this.url, this.jsonType);
                this.netAd.listener = this;
                NetAdBase netAdBase = this.netAd;
                boolean saveCache = this.saveCache;
                if (netAdBase.restClient != null) {
                    netAdBase.restClient.useCache = saveCache;
                }
                if (this.cacheIdentifier != null) {
                    NetAdBase base = this.netAd;
                    String identifier = this.cacheIdentifier;
                    if (base.restClient != null) {
                        base.restClient.overrideName = identifier;
                    }
                }
            }
            this.netAd.startFetch();
        }
    }

    public final void release() {
        // Cancels the client, aborts any request in progress and drops its pending messages. It
        // then detaches the client so the NetAdBase handler ignores late messages. A later
        // startLoading builds a new NetAdBase.
        if (this.netAd != null) {
            NetAdBase netAdBase = this.netAd;
            if (netAdBase.restClient != null) {
                NetAdRestClient client = netAdBase.restClient;
                client.cancelled = true;
                if (client.abortInterface != null) {
                    client.abortInterface.abort();
                }
                client.abortInterface = null;
                client.cancelMessages(-1);
                client.cancelMessages(1);
                client.cancelMessages(2);
            }
            netAdBase.restClient = null;
            netAdBase.fetchThread = null;
        }
        clearWebView();
        this.netAd = null;
        this.loadedUrl = null;
        removeAllViews();
    }

    public void setUrl(String url, PublisEnhancedCreateJsonAd$JsonType jsonType) {
        this.url = url;
        this.jsonType = jsonType;
    }

    public void setSaveAdCache(boolean saveCache) {
        this.saveCache = saveCache;
    }

    public void setAdCacheIdentifier(String cacheIdentifier) {
        this.cacheIdentifier = cacheIdentifier;
    }

    @Override
    public void addView(View child) {
        // Children without layout params are stretched to fill this view.
        if (child.getLayoutParams() != null) {
            super.addView(child);
        } else {
            addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public void setAdCache(Ad ad) {
        // A null ad leaves the previous one in place.
        if (ad != null) {
            this.currentAd = ad;
        }
    }

    public void setDefaultAd(Ad ad) {
        View defaultView;
        // A default is applied only when no cached ad exists for the URL and a view can be built
        // for it.
        if (!hasCachedAd() && (defaultView = createAdView(ad)) != null) {
            this.currentAd = ad;
            setDefaultView(defaultView);
        }
    }

    public void setDefaultAssetHtml(String filename) {
        if (!hasCachedAd()) {
            // Loads an HTML file from the app's assets in a WebView.
            setDefaultView(loadUrlView(new String("file:///android_asset/" + filename)));
        }
    }

    public void setDefaultLocalAdJson(String filename, PublisEnhancedCreateJsonAd$JsonType type) {
        // A null file name or a cached ad skips the default entirely.
        if (!hasCachedAd() && filename != null) {
            Ad ad = PBNetAdUtil.createAdFromFile(this.context, filename, type);
            setDefaultAd(ad);
        }
    }

    public void setDefaultLocalAdJson(String filename, InputStream ins, PublisEnhancedCreateJsonAd$JsonType type) {
        if (!hasCachedAd() && ins != null && filename != null) {
            Ad ad = PBNetAdUtil.createAdFromStream(this.context, filename, ins, type);
            setDefaultAd(ad);
        }
    }

    public void setDefaultView(View view) {
        // Defaults never replace a fetched ad and never hide a cached one.
        if (view != null && !hasCachedAd() && !this.adShown) {
            removeAllViews();
            addView(view);
        }
    }

    @Override
    public void removeAllViews() {
        // Every removal goes through here, so the images held under this layout are released
        // before the children are detached.
        ImageViewUtil.releaseImages(this);
        super.removeAllViews();
    }
}
