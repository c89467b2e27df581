/*
 * When notified of a cache update, unregisters itself and schedules one adapter refresh 400 ms
 * later, replacing any refresh still pending.
 */
package com.talbeza.android.sh_bleach.store;

import java.util.Observable;
import java.util.Observer;

/**
 * キャッシュ更新の通知を受けるObserver
 * 遅延してnotifyDataSetChanged()を呼び出す
 */
class SearchView$SearchCategoryListAdapter$CacheObserver implements Observer {

    final SearchView$SearchCategoryListAdapter adapter;

    /** コンストラクタ */
    SearchView$SearchCategoryListAdapter$CacheObserver(SearchView$SearchCategoryListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Because it removes itself, one registration yields at most one refresh; it must be added
        // again to hear later updates.
        observable.deleteObserver(this);
        // Runnables posted through a Handler carry what 0, so this drops earlier delayed
        // refreshes, and a burst of updates ends in a single redraw.
        adapter.handler.removeMessages(0);
        adapter.handler.postDelayed(new SearchView$SearchCategoryListAdapter$CacheObserver$DelayedRefresh(this), 400L);
    }
}
