/*
 * Rotates up to three ad views in a fading ViewFlipper and keeps the latest ad for each slot in
 * the shared Config store, under an identifier made of baseUrl, "_cache_" and a slot number.
 * loadAd creates a FlipperAdView, gives it a slot identifier and starts it loading. The view's
 * onAdReceived override rejects ads that repeat a registered one, stores an accepted ad in Config,
 * then passes the view to the listener, which adds it to the flipper and may chain another load.
 * viewEntries pairs each view with the time it was added and drives eviction. pendingImages maps
 * those times to asset file names shown by showImage. The load, fail and retry counters limit
 * chained loading until a refresh resets them.
 */
package com.talbeza.android.sh_bleach.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.talbeza.android.sh_bleach.promotion.NetAdBase;
import com.talbeza.android.sh_bleach.promotion.PBAdView;
import com.talbeza.android.sh_bleach.promotion.PublisEnhancedCreateJsonAd$JsonType;
import com.talbeza.android.sh_bleach.promotion.PublisEnhancedCreateJsonAd$NetAdJsonInfo;
import com.talbeza.android.util.BitmapUtils;
import com.talbeza.android.util.ImageViewUtil;
import com.talbeza.netad.Ad;
import com.talbeza.netad.AdType;
import com.talbeza.netad.Config;
import com.talbeza.netad.NetAdRestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

class AdViewFlipper extends ViewFlipper {
    /**
     * Seconds between flips; the constructor multiplies this by 1000 for setFlipInterval.
     */
    static final int DEFAULT_INTERVAL_SECOND     = 10; //[秒]
    /**
     * One hour in seconds: the refresh interval each ad view reports, and the spacing
     * onRefreshRequest keeps between server reloads.
     */
    static final int DEFAULT_REFRESH_INTERVAL_SECOND = 60 * 60; //[秒]
    /**
     * Upper bound on registered views and on children, and also the number of cache slots (0 to 2)
     * that findFreeCacheIndex and hasAnyCachedAd consider.
     */
    static final int MAX_VIEW            = 3;
    static final int MAX_LOAD            = 3;
    /**
     * Limit for retryCount, the number of reloads a rejected duplicate ad may trigger before
     * loading gives up.
     */
    static final int MAX_RETRY           = 3;
    /**
     * Once any slot holds a cached ad, loadAd starts no new load when failCount has reached this
     * value.
     */
    static final int MAX_FAIL            = 3;
    
    /**
     * loadedCount caps how many ads the onAdReceived callback loads in a chain. failCount and
     * retryCount cap how often loading continues, and onRefreshRequest resets all three.
     */
    volatile int     loadedCount  = 0;       //広告を読みこんだ回数(リフレッシュは含まず)
    volatile int     failCount    = 0;
    volatile int     retryCount   = 0;
    /**
     * When either flag is set, loadAd does nothing, and addAdView pauses or releases a received
     * view instead of showing it.
     */
    boolean          paused       = false;
    boolean          stopped      = false;
    /**
     * Stem of every slot identifier and the URL that reloadAd loads; while it is null, reloadAd
     * does nothing.
     */
    String           baseUrl      = null;
    /**
     * 0 means nothing has been loaded yet; onRefreshRequest sets it on its first call. The field belongs
     * to the flipper, so all its views share one refresh window.
     */
    long             lastLoadTime = 0; //サーバーに広告読みこみに行った時刻
    /**
     * When true, received ads are neither compared with registered ones nor stored in Config, and
     * the listener chains no further load.
     */
    boolean          cacheDisabled = false;

    //キャッシュイメージ保持
    final HashMap<Long,String> pendingImages = new HashMap<Long,String>();
    /**
     * Views in registration order, each with the millisecond time it was added; findOldestView
     * picks eviction victims by this time. An image view's time is also its key in pendingImages.
     * Entries and children can differ, because addAdView registers a view even when it does not
     * add it as a child.
     */
    final ArrayList<Pair<View,Long>> viewEntries;
    /**
     * Callback handed to each FlipperAdView that loadAd creates; it routes reloads and received
     * ads back into this flipper.
     */
    private final AdViewFlipperInterface listener = new AdViewFlipperInterface() {

        @Override
        public void reloadAd() {
            AdViewFlipper.this.reloadAd();
        }
    
        @Override
        public void onAdReceived(FlipperAdView adView) {
            // The view is registered before the chain check, so a paused or stopped flipper still
            // records it.
            addAdView(adView);
            
            if (!cacheDisabled && !paused && !stopped) {
                String url = adView.url2;
                // The ad is counted first, then another load starts only while the count is under
                // MAX_LOAD and the ad can be reloaded. With MAX_LOAD 3, the first two receipts
                // (counts 1 and 2) each chain a load and the third does not.
                loadedCount++;
                if (canReload(adView, url) && loadedCount < MAX_LOAD) {
                    AdViewFlipper.this.reloadAd();
                }
            }
        }
    };
    
    public AdViewFlipper(Context ctx, AttributeSet set) {
        super(ctx, set);
        // Loads are allowed as soon as baseUrl is set.
        stopped = false;
            
        setFlipInterval(DEFAULT_INTERVAL_SECOND * 1000);
    
        viewEntries = new ArrayList<Pair<View,Long>>();
        // The fade animations make each flip a cross-fade between neighbouring ads.
        setInAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.fade_in));
        setOutAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.fade_out));
    }
    
    /**
     * Reads the slot number after the last "_cache_" in a view's cache identifier, so "B_cache_2"
     * gives 2. A null identifier, or one without the marker, gives -1. A suffix that is not an
     * integer throws NumberFormatException.
     */
    private static int parseCacheIndex(FlipperAdView adView) {
        int result = -1;
        if (adView.cacheIdentifier != null) {
            String[] values = adView.cacheIdentifier.split("_cache_");
            if (values.length > 1) {
                result = Integer.valueOf(values[values.length - 1]);
            }
        }
        
        return result;
    }
    
    //未登録のViewなら登録し(上限時は古いものか同じキャッシュ識別子のものを捨てる)、表示に加える
    private void addAdView(FlipperAdView adView) {
        // Registration is checked by equals, so a view that is already registered keeps its
        // original time and is never chosen as its own victim.
        boolean registered = false;
        for (Pair<View,Long> p : viewEntries) {
            if (p.first.equals(adView)) {
                registered = true;
                break;
            }
        }
        
        if (!registered) {
            if (viewEntries.size() >= MAX_VIEW) {
                // At the limit a victim is chosen before the new entry is added. By default it is
                // the oldest entry. A view with a cache identifier instead replaces the registered
                // view of the same slot, and the scan stops at the first plain image view, which
                // is then evicted.
                View oldestView = findOldestView();
                
                if (adView.cacheIdentifier != null) {
                    for (Pair<View,Long> entry : viewEntries) {
                        if (!(entry.first instanceof FlipperAdView)) {
                            oldestView = entry.first;
                            break;
                        }
                        FlipperAdView fv = (FlipperAdView)entry.first;
                        if (fv.cacheIdentifier != null && fv.cacheIdentifier.equals(adView.cacheIdentifier)) {
                            oldestView = entry.first;
                            break;
                        }
                    }
                }
                
                removeAndRecycle(oldestView);
            }
            
            // The add time becomes the eviction key that findOldestView compares.
            Pair<View,Long> entry = new Pair<View,Long>(adView, System.currentTimeMillis());
            viewEntries.add(entry);
        }
        
        // The child count is checked on its own because children and entries can differ, for
        // example after views were registered while paused.
        if (getChildCount() >= MAX_VIEW) {
            removeAndRecycle(findOldestView());
        }

        // Flipping is stopped and restarted around addView, the same bracket this class uses for
        // every change to its children.
        if (!paused && !stopped) {
            stopFlipping();
            addView(adView);
            startFlipping();
            invalidate();
        } else {
            if (paused) {
                adView.pause();
            }
            
            if (stopped) {
                adView.release();
            }
        }
    }
    
    //キャッシュURLは自動リロードしない
    private static boolean canReload(FlipperAdView adView, String url) {
        // True only for a non-cache URL whose view has a NetAdBase with a REST client and a
        // current ad for which NetAdRestClient.hasCookies holds; a URL such as "B_cache_1" always
        // gives false.
        boolean result = false;
        if (!url.contains("_cache_") && adView.netAd != null && adView.currentAd != null) {
            NetAdBase netAd = adView.netAd;
            Ad currentAd = adView.currentAd;
            if (netAd.restClient != null) {
                result = NetAdRestClient.hasCookies(currentAd);
            }
        }
        
        return result;
    }
    
    /**
     * Removes a view from the children and from viewEntries and frees its images; a null view is
     * ignored. An ImageView also loses its pendingImages record, which is found through the time
     * in its entry; a time of 0 means no entry was found.
     */
    private void removeAndRecycle(View evicted) {
        if (evicted != null) {
    
            int srcChild = getChildCount();
            // removeView is skipped when there are no children, but the entry and image cleanup
            // still run.
            if (srcChild != 0) {
                stopFlipping();
                removeView(evicted);
                startFlipping();
                invalidate();
            }
            
            long evictedTime = 0;
            for (Pair<View,Long> entry : viewEntries) {
                if (entry.first.equals(evicted)) {
                    evictedTime = entry.second;
                    // The break right after the removal keeps the for-each iterator from advancing
                    // over the changed list.
                    viewEntries.remove(entry);
                    break;
                }
            }
            
            if (evicted instanceof ViewGroup) {
                ImageViewUtil.releaseImages((ViewGroup)evicted);
            } else if (evicted instanceof ImageView) {
                ImageViewUtil.releaseImages((ImageView)evicted);
                if (evictedTime != 0) {
                    pendingImages.remove(evictedTime);
                }
            }
        }
    }
    
    /**
     * Returns the view of the earliest-registered entry, or null when viewEntries is empty. A
     * non-FlipperAdView entry (an image from showImage) is returned as soon as the scan reaches
     * it, even ahead of older ads. Because the compare uses >=, a later entry wins a tie: times 5
     * and 5 pick the second.
     */
    final View findOldestView() {
        View oldestView = null;
        Pair<View,Long> oldestEntry = null;
        
        for (Pair<View,Long> entry : viewEntries) {
            if (!(entry.first instanceof FlipperAdView)) {
                oldestEntry = entry;
                break;
            }
            
            if (oldestEntry == null) {
                oldestEntry = entry;
            } else if (oldestEntry.second.compareTo(entry.second) >= 0) {
                oldestEntry = entry;
            }
        }
        
        if (oldestEntry != null) {
            oldestView = oldestEntry.first;
        }
        
        return oldestView; 
    }
    
    /**
     * Looks the identifier up in the shared Config store. A stored banner counts only if it has a
     * bitmap, a stored HTML ad always counts, and any other type or a missing entry gives false.
     */
    static boolean hasCachedAd(String cacheIdentifier) {
        boolean result = false;
        Object json = Config.getInstance().getEntry(cacheIdentifier);
        if (json != null && json instanceof PublisEnhancedCreateJsonAd$NetAdJsonInfo) {
            PublisEnhancedCreateJsonAd$NetAdJsonInfo info = (PublisEnhancedCreateJsonAd$NetAdJsonInfo)json;
            if (info.adType == AdType.BANNER) {
                result = info.hasBitmap();
            } else if (info.adType == AdType.HTML) {
                result = true;
            }
        }
        
        return result;
    }
    
    //使われていない最小のキャッシュ番号を返す。全て埋まっていれば先頭の子の番号を使い回す
    final int findFreeCacheIndex() {
        // When no child carries a slot number, the result is the child count, so an empty flipper
        // gives 0.
        int retval = getChildCount();
        int n = 0;
        
        List<Integer> indexes = new ArrayList<Integer>();
        
        for (n = 0; n < getChildCount(); n++) {
            View v = getChildAt(n);
            if (v instanceof FlipperAdView) {
                int c = parseCacheIndex((FlipperAdView)v);
                if (c >= 0) {
                    indexes.add(c);
                }
            }
        }
        
        // The sorted slots are matched against 0, 1 and 2, and the first position whose value
        // differs is free. Children at slots 0 and 2 give 1; children at slots 0 and 1 give 2.
        if (!indexes.isEmpty()) {
            Collections.sort(indexes);
            for (n = 0; n < MAX_VIEW; n++) {
                if (n < indexes.size() && indexes.get(n) == n) {
                    continue;
                }
                retval = n;
                break;
            }
        }
        
        // Reached when the loop finds no gap and three children remain. The slot of child 0, the
        // earliest-added child still present, is then reused.
        if (retval == MAX_VIEW) {
            FlipperAdView first = (FlipperAdView)this.getChildAt(0);
            retval = parseCacheIndex(first);
        }
        
        return retval;
    }
    
    /**
     * Returns the viewEntries pair whose view equals the given one, or null when there is none.
     */
    final Pair<View,Long> findEntry(View adView) {
        for (Pair<View,Long> entry : viewEntries) {
            if (adView.equals(entry.first)) {
                return entry;
            }
        }
        return null;
    }
    
    /**
     * Builds a slot identifier; baseUrl "B" and pos 1 give "B_cache_1". These identifiers key the
     * Config entries.
     */
    final String buildCacheIdentifier(int pos) {
        StringBuilder sb = new StringBuilder(baseUrl);
        sb.append("_cache_").append(String.valueOf(pos));
        
        return sb.toString();
    }
    
    final void reloadAd() {
        if (baseUrl != null) {
            loadAd(baseUrl);
        }
    }
    
    /**
     * Synchronized on the flipper, so concurrent reload requests create and start their views one
     * at a time.
     */
    final synchronized void loadAd(String url) {
        if (paused || stopped) {
            return;
        }
    
        
        // The fail and load limits apply only once some slot holds a usable cached ad; while the
        // cache is empty, a load starts regardless of the counters.
        if (hasAnyCachedAd()) {
            if (failCount >= MAX_FAIL || loadedCount >= MAX_LOAD) {
                return;
            }
        }
        
        FlipperAdView adView = new FlipperAdView(getContext());
        adView.setUrl(url, PublisEnhancedCreateJsonAd$JsonType.TOP_BANNER);
        // The Config entry is written in onAdReceived below, under this flipper's own slot
        // identifier.
        adView.setSaveAdCache(false);
        adView.callback = listener;
        // A fresh URL gets the lowest free slot. A URL that already contains "_cache_" is used as
        // the identifier itself, so that slot is loaded again.
        if (!url.contains("_cache_")) {
            int pos = findFreeCacheIndex();
            adView.setAdCacheIdentifier(buildCacheIdentifier(pos));
        } else {
            adView.setAdCacheIdentifier(url);
        }
        
        adView.startLoading();
    }
    
    /**
     * Decodes an asset into a bitmap and wraps it in an ImageView. It logs and returns null when
     * the name is null or decoding fails.
     */
    private ImageView createImageView(String filename) {
        if (filename == null) {
            Log.e("PUBLIS", "### createImageView error end. file_name == null!!");
            return null;
        }
        
        Bitmap bmp = BitmapUtils.decodeAsset(getContext(), filename);
        if (bmp == null) {
            Log.e("PUBLIS", "### createImageView error end. bmp == null!!");
            return null;
        }
        
        return StoreUtils.createImageView(getContext(), bmp);
    }
    
    /**
     * Shows an asset image among the ads. Flipping stops here and is restarted on every exit after
     * this point, including a failed decode.
     */
    final void showImage(String filename) {
        if (filename == null) {
            Log.e("PUBLIS", "### setImage error end. file_name == null!!");
            return;
        }
        
        stopFlipping();
        // Room is made before the image is created, so a failed decode still costs one evicted
        // view.
        if (getChildCount() >= MAX_VIEW) {
            removeAndRecycle(findOldestView());
        }
        
        final ImageView v = createImageView(filename);
        if (v == null) {
            Log.e("PUBLIS", "### setImage error end. image == null!!");
            startFlipping();
            return;
        }
        
        addView(v);
            
        startFlipping();
        invalidate();
        
        {
            // If this file name is already pending, the entry registered at its old time is
            // replaced in place by the new view and new time, so the entry keeps its list
            // position; otherwise a new entry is appended. Either way, the name is then filed
            // under the new time.
            long oldTime = -1;
            long newTime = System.currentTimeMillis();
            
            for (long time : pendingImages.keySet()) {
                String value = pendingImages.get(time);
                if (value.equals(filename)) {
                    oldTime = time;
                    break;
                }
            }
            
            if (oldTime >= 0) {
                for (Pair<View,Long> e : viewEntries) {
                    // e.second is unboxed here, so the times are compared by value.
                    if (e.second == oldTime) {
                        int pos = viewEntries.indexOf(e);
                        Pair<View,Long> newEntry = new Pair<View,Long>(v, newTime);
                        viewEntries.set(pos, newEntry);
                        break;
                    }
                }
                pendingImages.remove(oldTime);
            } else {
                Pair<View,Long> e = new Pair<View,Long>(v, newTime);
                viewEntries.add(e);
            }
            pendingImages.put(newTime, filename);
        }
    }
    
    /**
     * True when any of slots 0 to 2 under baseUrl holds a usable ad, as judged by hasCachedAd.
     */
    final boolean hasAnyCachedAd() {
        boolean result = false;
        for (int n = 0; n < MAX_VIEW; n++) {
            if (hasCachedAd(buildCacheIdentifier(n))) {
                result = true;
                break;
            }
        }
        
        return result;
    }
    
    /**
     * Calls from a FlipperAdView back to its flipper.
     */
    static interface AdViewFlipperInterface {
        void reloadAd();
        void onAdReceived(FlipperAdView adView);
    }
    
    /**
     * Inner ad view that works on the outer flipper's entries and counters. When an ad arrives, it
     * compares the ad with the registered ads before showing and storing it.
     */
    class FlipperAdView extends PBAdView {
        /**
         * Copy of the URL given to setUrl. A "_cache_" substring marks a slot reload, which skips
         * comparison and storing.
         */
        String url2;
        AdViewFlipperInterface callback;
        
        public FlipperAdView(Context ctx) {
            super(ctx);
        }
    
        @Override
        public void setUrl(String url, PublisEnhancedCreateJsonAd$JsonType type) {
            super.setUrl(url, type);
            url2 = url;
        }
        
        /**
         * True when a registered view already uses the given cache identifier.
         */
        private boolean loadUrlView(String postIdentifier) {
            return findByCacheId(postIdentifier) != null;
        }
        
        /**
         * Evicts the registered view that holds the given identifier unless that view is this one,
         * and reports whether it evicted one.
         */
        private boolean replaceMatching(String postIdentifier) {
            FlipperAdView matched = findByCacheId(postIdentifier);
            
            if (matched != null && !matched.equals(this)) {
                removeAndRecycle(matched);
                return true;
            }
            
            return false;
        }
        
        private FlipperAdView findByCacheId(String cacheId) {
            if (cacheId != null) {
                for (Pair<View,Long> entry : viewEntries) {
                    if (entry.first instanceof FlipperAdView) {
                        FlipperAdView matched = (FlipperAdView)entry.first;
                        if (matched.cacheIdentifier != null && matched.cacheIdentifier.equals(cacheId)) {
                            return matched;
                        }
                    }
                }
            }
            return null;
        }
    
        @Override
        public final void onAdReceived(Ad args) {
            // needBan marks the ad for rejection: a null ad, an ad without a bitmap, or a match
            // with a registered ad.
            boolean needBan = false;
            if (!url2.contains("_cache_") && !cacheDisabled) {
                if (args != null) {
                    Bitmap newbmp = args.getBitmap(100);
                    if (newbmp != null) {
                        final String postIdentifier = cacheIdentifier;
                        ArrayList<Pair<View,Long>> entries = viewEntries;
    
                        for (Pair<View,Long> entry : entries) {
                            if (entry.first instanceof FlipperAdView) {
                                FlipperAdView that = (FlipperAdView)entry.first;
                                Ad oldAd = that.currentAd;
                                if (oldAd == null) {
                                    continue;
                                }
                                // Two ads count as the same when their types match and appName,
                                // hashSource, publisher, url, line1 and line2 are equal, with null
                                // matching only null. When both hashKeys are set and differ, the
                                // bitmaps must also be equal.
                                boolean sameAd = true;
                                if (args.adType != oldAd.adType) {
                                    sameAd = false;
                                } else if (args.appName == null && oldAd.appName != null || args.appName != null && !args.appName.equals(oldAd.appName)) {
                                    sameAd = false;
                                } else if (args.hashSource == null && oldAd.hashSource != null || args.hashSource != null && !args.hashSource.equals(oldAd.hashSource)) {
                                    sameAd = false;
                                } else if (args.publisher == null && oldAd.publisher != null || args.publisher != null && !args.publisher.equals(oldAd.publisher)) {
                                    sameAd = false;
                                } else if (args.url == null && oldAd.url != null || args.url != null && !args.url.equals(oldAd.url)) {
                                    sameAd = false;
                                } else if (args.line1 == null && oldAd.line1 != null || args.line1 != null && !args.line1.equals(oldAd.line1)) {
                                    sameAd = false;
                                } else if (args.line2 == null && oldAd.line2 != null || args.line2 != null && !args.line2.equals(oldAd.line2)) {
                                    sameAd = false;
                                } else if (args.hashKey != null && oldAd.hashKey != null && !args.hashKey.equals(oldAd.hashKey)) {
                                    //hashkeyとbitmapの比較
                                    //hashkeyが同じならbitmapも同じになっているという前提
                                    Bitmap oldbit = args.getBitmap(100);
                                    Bitmap newbit = oldAd.getBitmap(100);
                                    if (oldbit == null && newbit != null || oldbit != null && !oldbit.equals(newbit)) {
                                        sameAd = false;
                                    }
                                }
                                
                                if (sameAd) {
                                    Log.e("PUBLIS", "##checkReceivedAd : ad is same!!");
                                    needBan = true;
                                    break;
                                }
                                
                                // Otherwise an equal bitmap means the same image. If this view's
                                // slot already has a registered view, that view is evicted and
                                // loadedCount is lowered, so the replacement does not count as an
                                // extra load. If the slot has no registered view, the ad is
                                // rejected. Either outcome ends the scan.
                                Bitmap oldBmp = oldAd.getBitmap(100);
                                if (oldBmp != null && oldBmp.equals(newbmp)) {
                                    if (loadUrlView(postIdentifier)) {
                                        if (replaceMatching(postIdentifier)) {
                                            loadedCount--;
                                        }
                                    } else {
                                        Log.e("PUBLIS", "##checkReceivedAd : bitmap is same!!");
                                        needBan = true;
                                    }
                                    break;
                                }
                                
                                // Assumes both ads are PublisEnhancedCreateJsonAd$NetAdJsonInfo. Only the "u" query parameter
                                // is compared, so "…?u=a.png&x=1" and "…?u=a.png&x=2" count as the
                                // same image.
                                String url = ((PublisEnhancedCreateJsonAd$NetAdJsonInfo)args).imageUrl;
                                if (url != null) {
                                    Uri u = Uri.parse(url);
                                    url = u.getQueryParameter("u");
                                    String oldUrl = ((PublisEnhancedCreateJsonAd$NetAdJsonInfo)oldAd).imageUrl;
                                    if (oldUrl != null) {
                                        u = Uri.parse(oldUrl);
                                        oldUrl = u.getQueryParameter("u");
                                        
                                        if (oldUrl != null && oldUrl.equals(url)) {
                                            if (loadUrlView(postIdentifier)) {
                                                if (replaceMatching(postIdentifier)) {
                                                    loadedCount--;
                                                }
                                            } else {
                                                Log.e("PUBLIS", "##checkReceivedAd : Image url is same!! url=" + oldUrl);
                                                needBan = true;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // A received ad without a bitmap is rejected.
                        needBan = true;
                    }
                } else {
                    // A null ad is rejected.
                    needBan = true;
                }
            } else { //キャッシュURLまたはキャッシュ無効時はフェイルカウントを減らす。
                if (failCount > 0) {
                    failCount--;
                }
            }
            
            if (needBan) {
                // A rejected ad may trigger up to MAX_RETRY reloads without raising loadedCount.
                // In every case it is neither shown nor stored.
                if (canReload(this, url2) && loadedCount < MAX_LOAD && retryCount < MAX_RETRY) {
                    //広告読み込み数を増やさず、リロード
                    AdViewFlipper.this.reloadAd();
                    retryCount++;
                }
                return;
            }
            
            // An accepted ad restores the full retry budget.
            retryCount = 0;
    
            //先に対象のViewを捨てる。
            for (int i = 0; i < AdViewFlipper.this.getChildCount(); i++) {
                View v = AdViewFlipper.this.getChildAt(i);
                // If this view is already a child, it is deregistered, removed and its images
                // freed before the base class runs. The listener's addAdView then registers and
                // appends it again with a new time.
                if (v instanceof FlipperAdView && v.equals(this)) {
                    for (Pair<View,Long> e : viewEntries) {
                        if (e.first instanceof FlipperAdView && e.first.equals(v)) {
                            viewEntries.remove(e);
                            break;
                        }
                    }
                    
                    AdViewFlipper.this.stopFlipping();
                    AdViewFlipper.this.removeView(v);
                    ImageViewUtil.releaseImages((ViewGroup)v);
                    AdViewFlipper.this.startFlipping();
                    invalidate();
                    break;
                }
            }
            
            // Config is written after the base class has handled the ad; with a null identifier, a
            // free slot is computed at this point.
            super.onAdReceived(args);
            if (!url2.contains("_cache_") && !cacheDisabled) {
                Config.getInstance().setEntry((cacheIdentifier == null) ? buildCacheIdentifier(findFreeCacheIndex()) : cacheIdentifier, args);
            }
            
            if (callback != null) {
                callback.onAdReceived(this);
            }
        }
        
        /**
         * Every ad view reports the one-hour interval, in seconds.
         */
        @Override
        public final int getRefreshInterval() {
            return DEFAULT_REFRESH_INTERVAL_SECOND;
        }
        
        @Override
        public final boolean onRefreshRequest() {
            if (lastLoadTime == 0) {
                lastLoadTime = System.currentTimeMillis();
            } else {
                long now = System.currentTimeMillis();
                if (lastLoadTime + (DEFAULT_REFRESH_INTERVAL_SECOND * 1000) <= now) {
                    lastLoadTime = now;
                } else { //今はまだダメ
                    return true;
                }
            }
            
            // A permitted refresh restarts the load, retry and fail budgets.
            loadedCount = 0;
            retryCount  = 0;
            failCount   = 0;
            
            // A view bound to a slot identifier reloads through the flipper, from baseUrl, instead
            // of through the base class.
            if (url2.contains("_cache_") && callback != null) {
                callback.reloadAd();
                return true;
            }
            
            return super.onRefreshRequest();
        }
    }
    
}
