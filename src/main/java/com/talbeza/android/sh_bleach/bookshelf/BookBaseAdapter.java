/*
 * Base list adapter for the bookshelf that tracks what its views create while drawing so it can
 * all be released in one pass. Subclasses decide cover-load validity and cancel their own pending
 * loads. Covers are requested through a shared CoverLoadManager whose pending limit setLoadLimit
 * writes. Item observers are kept by key, cover observers weakly by UUID string under a lock, and
 * drawn views weakly in a list. recycle stops loading, detaches live cover observers from their
 * online items and clears the drawing caches of drawn views; BookBaseView.suspendLoading sets the
 * flags back and restarts the manager.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.util.ImageViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observer;

/**
 * 本棚画面の画面基盤のAdapterのベース。
 */
public abstract class BookBaseAdapter extends BaseAdapter {

    /**
     * Set to true by recycle and to false by BookBaseView.suspendLoading; volatile so reads on
     * other threads see the latest value.
     */
    volatile boolean active = true;

    /**
     * キーごとにBookItemObserverを保持するMapです。
     */
    final Map<Object, BookItemObserver> itemObservers = new HashMap<Object, BookItemObserver>();

    /**
     * 文字列キーごとにObserverの弱参照を保持するMapです。
     * アクセスはすべてlockで同期します。
     */
    private final Map<String, WeakReference<Observer>> observerRefs = new HashMap<String, WeakReference<Observer>>();

    /** observerRefsへのアクセスを同期するためのオブジェクトです。 */
    private final Object lock = new Object();

    /**
     * このAdapterが描画処理を担うビューの参照を弱参照を使って保持します。Adapterを終了させるときに、この参照を使って
     * drawing cacheをクリアします。
     */
    final ArrayList<WeakReference<View>> viewRefs = new ArrayList<WeakReference<View>>();

    /** カバー読み込みコントローラ {@link #requestCover(ShelfUtils$CoverLoadRequest) }を参照。 */
    final ShelfUtils$CoverLoadManager coverLoadManager = new BookBaseAdapter$1(this);

    /** このadapterがカバーのロードを実行可能か否か判定する。 */
    abstract boolean isCoverLoadable(int index);

    /**
     * recycle()の開始時に呼ばれる。
     */
    abstract void cancelPendingLoads();

    /**
     * カバー読み込みを止め、Observerとビューのdrawing cacheを解放します。
     */
    public void recycle() {
        active = true;
        // Subclass cancellation runs before the manager stops. Item observers are only flagged
        // released here and are fully released by clearItemObservers further down.
        cancelPendingLoads();
        coverLoadManager.stop();

        for (BookItemObserver observer : itemObservers.values()) {
            observer.released = true;
        }

        // Holding lock for the whole loop stops putObserver and removeObserver from changing the
        // map during iteration.
        synchronized (lock) {
            for (String key : observerRefs.keySet()) {
                WeakReference<Observer> observerRef = observerRefs.get(key);
                if (observerRef != null) {
                    Observer observer = observerRef.get();
                    // Only observers that are still reachable and not yet enqueued are detached;
                    // cleared references are skipped.
                    if (observer != null && !observerRef.isEnqueued()) {
                        // The key is the UUID string the observer was stored under by putObserver;
                        // if no online item exists for it, nothing is removed.
                        MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(key);
                        if (item != null) {
                            // ObserverをMGOnlineContentsListItemから削除
                            item.removeCoverObserver(observer);
                        }
                    }
                }
            }
            // Every entry is dropped, including those whose referents were already collected.
            observerRefs.clear();
        }

        // After this, itemObservers is empty and getItemObserver returns null for every key.
        clearItemObservers();

        // 登録されたビューのdrawing cacheを破棄する
        for (Iterator<WeakReference<View>> it = viewRefs.iterator(); it.hasNext();) {
            View view = it.next().get();
            if (view != null) {
                // Live views have their drawing cache disabled and destroyed and their focus
                // cleared, and images inside view groups are released; they stay in viewRefs for
                // the next recycle.
                view.setDrawingCacheEnabled(false);
                view.destroyDrawingCache();
                view.clearFocus();
                if (view instanceof ViewGroup) {
                    ImageViewUtil.releaseImages((ViewGroup) view);
                }
            } else {
                it.remove(); // viewが収穫されたら特にdrawingCacheのリサイクルは考えなくてよい
            }
        }
    }

    /**
     * recycle時にdrawing cacheを破棄する対象としてビューを登録します。
     * @param view 次回recycle時に適切なdrawing cache処理が必要なビュー
     */
    final void addViewRef(View view) {
        // Each call adds a new entry, so a view registered twice is processed twice by recycle and
        // suspendLoading.
        viewRefs.add(new WeakReference<View>(view));
    }

    /**
     * カバー読み込みを止め、item observerを解放します。
     */
    public final void releaseResources() {
        // Unlike recycle, this does not cancel subclass loads or touch cover observers or
        // registered views.
        coverLoadManager.stop();
        clearItemObservers();
    }

    /**
     * Calls release on each item observer and then empties the map; unlike the observerRefs
     * methods, it takes no lock.
     */
    private void clearItemObservers() {
        for (BookItemObserver observer : itemObservers.values()) {
            observer.release();
        }
        itemObservers.clear();
    }

    /**
     * カバー読み込み要求をCoverLoadManagerに渡します。
     * @param request 読み込み対象アイテム情報
     */
    final void requestCover(ShelfUtils$CoverLoadRequest request) {
        // Queues the request; whether it is served depends on the manager's validity check, which
        // calls this adapter's isCoverLoadable.
        coverLoadManager.addRequest(request);
    }

    final void setLoadLimit(int loadLimit) {
        // Writes the manager's maxPending field directly, with no range check.
        coverLoadManager.maxPending = loadLimit;
    }

    final BookItemObserver getItemObserver(Object key) {
        return itemObservers.get(key);
    }

    final void putItemObserver(Object key, BookItemObserver observer) {
        // Replaces any observer already stored for the key without releasing the old one.
        itemObservers.put(key, observer);
    }

    final void putObserver(String strUuid, Observer observer) {
        synchronized (lock) {
            // A second put for the same UUID replaces the earlier weak reference.
            observerRefs.put(strUuid, new WeakReference<Observer>(observer));
        }
    }

    /**
     * Returns null if there is no entry, the referent was collected, or the reference is enqueued;
     * such stale entries are not removed here.
     */
    final Observer getObserver(String strUuid) {
        synchronized (lock) {
            WeakReference<Observer> observerRef = observerRefs.get(strUuid);
            if (observerRef != null) {
                Observer observer = observerRef.get();
                if (observer != null && !observerRef.isEnqueued()) {
                    return observer;
                }
            }
            return null;
        }
    }

    final void removeObserver(String strUuid) {
        synchronized (lock) {
            // Only the map entry is removed; the observer is not detached from its online item, as
            // recycle would do.
            observerRefs.remove(strUuid);
        }
    }
}
