/*
 * Runnable posted on the adapter's handler. It reaches the adapter through the observer that
 * scheduled it and tells the adapter its data changed.
 */
package com.talbeza.android.sh_bleach.store;

/** 遅延して再表示するためのタスク */
class SearchView$SearchCategoryListAdapter$CacheObserver$DelayedRefresh implements Runnable {

    final SearchView$SearchCategoryListAdapter$CacheObserver observer;

    /** コンストラクタ */
    SearchView$SearchCategoryListAdapter$CacheObserver$DelayedRefresh(SearchView$SearchCategoryListAdapter$CacheObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        observer.adapter.notifyDataSetChanged();
    }
}
