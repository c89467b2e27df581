/*
 * Runs one low-priority background thread that turns list positions into cover bitmaps and keeps
 * them in a position-keyed cache read through getBitmap. startLoading must come before
 * requestCover or setPreloadRange have any effect. release stops and briefly joins the thread,
 * detaches the observers recorded for each content's CoverRenderer, empties the cache and drops
 * pending result messages. Separate locks guard the thread reference, the cache and the observer
 * map; the worker thread uses the latter two directly through package-private fields. Load results
 * reach the listener through NotifyHandler on the thread whose Looper it is bound to.
 */
package com.talbeza.android.sh_bleach.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

import java.util.HashMap;
import java.util.Observer;

/**
 * 表紙のビットマップ画像をバックグラウンドで読み込みするクラス。
 */
public class LocalCoverBitmapLoader {
    private final MGFileManager fileManager;
    /**
     * Keyed by list position; the worker thread evicts the entry farthest from the current
     * position so the size stays near the listener's cache capacity.
     */
    final HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();
    private LocalCoverBitmapLoaderThread loaderThread = null;
    private final Object threadLock = new Object();
    final Object cacheLock = new Object();
    final NotifyHandler notifyHandler;
    /**
     * Keyed by content id; the worker thread registers at most one observer per id because it
     * checks this map first.
     */
    final HashMap<String, Observer> coverObservers = new HashMap<String, Observer>();
    final Object observerLock = new Object();
    final LocalCoverBitmapLoaderInterface listener;

    /**
     * コンストラクタ。
     * @param fileManager ファイルマネージャー。
     */
    public LocalCoverBitmapLoader(final MGFileManager fileManager, final LocalCoverBitmapLoaderInterface listener) {
        super();
        this.fileManager = fileManager;
        // The no-argument Handler constructor binds to the calling thread's Looper, so this loader
        // must be created on a thread that has one, and results are delivered on that thread.
        this.notifyHandler = new NotifyHandler(this);
        this.listener = listener;
    }

    /**
     * コンテントIDからCoverRendererのObserverを取得する。
     * @param contentsId コンテントID。
     * @return 取り出したObserver。無い場合はnull。
     */
    Observer getCoverObserver(final String contentsId) {
        synchronized (observerLock) {
            return coverObservers.get(contentsId);
        }
    }

    /**
     * ビットマップの読み込みを開始する。
     */
    public final void startLoading() {
        synchronized (threadLock) {
            // A second call while a thread exists does nothing; after release the field is null
            // again, so a fresh thread can be started.
            if (loaderThread == null) {
                loaderThread = new LocalCoverBitmapLoaderThread(this, fileManager, listener);
                loaderThread.setPriority(Thread.MIN_PRIORITY);// 優先度を落とす
                // The queue limit starts at the listener's cache capacity, or 0 without a
                // listener, which still leaves room for one pending request.
                loaderThread.cacheRange = (listener != null) ? listener.getCacheCapacity() : 0;
                loaderThread.start();
            }
        }
    }

    /**
     * ビットマップの読み込み要求を送る。
     * @param position リストに於ける対象コンテント位置。
     */
    public final void requestCover(final int position) {
        synchronized (threadLock) {
            // Before startLoading or after release, requests are dropped silently.
            if (loaderThread != null) {
                loaderThread.enqueue(position);
            }
        }
    }

    /**
     * リリース処理。
     */
    public final void release() {
        synchronized (threadLock) {
            if (loaderThread != null) {
                final LocalCoverBitmapLoaderThread bitmapLoaderThread = loaderThread;
                // The field is cleared before stopping, so requestCover calls made from here on,
                // including the thread's own re-requests, are dropped.
                loaderThread = null;
                bitmapLoaderThread.requestStop();
                // Joining is skipped when release runs on the loader thread itself, which would
                // wait on itself, and for a thread never started or already finished; the 200 ms
                // bound means the thread may still be running afterwards.
                if (bitmapLoaderThread != Thread.currentThread()
                        && bitmapLoaderThread.getState() != Thread.State.NEW
                        && bitmapLoaderThread.getState() != Thread.State.TERMINATED) {
                    try {
                        bitmapLoaderThread.join(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        synchronized (observerLock) {
            for (String contentId : coverObservers.keySet()) {
                MGOnlineContentsListItem content = MGContentsManager.getOnlineItem(contentId);
                if (content != null) {
                    CoverRenderer coverRenderer = (CoverRenderer)content.getCoverRenderer();
                    if (coverRenderer == null) {
                        Log.e("PUBLIS", "LocalCoverBitmapLoader:deleteCoverObserverAll CoverRenderer is null! content id = " + contentId);
                        continue;
                    }
                    if (coverRenderer.countObservers() != 0) {
                        // getCoverObserver takes observerLock again, which is allowed because Java
                        // monitors are reentrant.
                        coverRenderer.deleteObserver(getCoverObserver(contentId));
                    }
                }
            }
            coverObservers.clear();
        }
        synchronized (cacheLock) {
            bitmapCache.clear();
        }
        // Removes result messages not yet delivered, so the listener does not receive results
        // queued before release.
        notifyHandler.removeMessages(1);
    }

    /**
     * 読み込み要求キューの上限をセットする。
     * @param range 読み込み要求キューの上限。
     */
    public final void setPreloadRange(final int range) {
        synchronized (threadLock) {
            if (loaderThread != null) {
                // Only affects the running thread; a thread created later by startLoading resets
                // the limit to the cache capacity.
                loaderThread.cacheRange = range;
            }
        }
    }

    /**
     * ビットマップを取得する。
     * @param position リストに於ける対象コンテント位置。
     * @return 取り出したビットマップ画像。無い場合はnull。
     */
    public final Bitmap getBitmap(final int position) {
        synchronized (cacheLock) {
            // Returns null for a position never loaded, already evicted, or cleared by release.
            return bitmapCache.get(position);
        }
    }

    /**
     * 表紙の読みこみ結果区分。
     */
    public enum CoverLoadResult {
        /** 未読み込み */
        COVER_UNLOADED,
        /** 読み込み済 */
        COVER_LOADED,
        /** 読み込み終了 */
        END_TASK
    }

    /**
     * getCurrentPosition, getItem and getCacheCapacity are called from the loader thread, while
     * onCoverLoadResult is called through NotifyHandler.
     */
    public interface LocalCoverBitmapLoaderInterface {
        /**
         * 現在参照位置のインデックスを取得する。
         * @return 参照位置のインデックス。
         */
        public int getCurrentPosition();

        /**
         * リストからコンテントを取り出す。
         * @param position リストに於けるコンテント位置。
         * @return 取り出したMGOnlineContentsListItem。無い場合はnull。
         */
        public MGOnlineContentsListItem getItem(int position);

        /**
         * 表紙読み込み結果のコールバック。
         * @param result 表紙読み込み結果。
         */
        public void onCoverLoadResult(CoverLoadResult result);

        /**
         * キャッシュサイズを返す。
         * @return キャッシュサイズ。
         */
        public int getCacheCapacity();
    }
}
