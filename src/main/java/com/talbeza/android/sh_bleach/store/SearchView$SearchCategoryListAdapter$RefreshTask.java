/*
 * Runnable the adapter posts after adding a cover to its cache; it makes the list redraw on the
 * handler's thread.
 */
package com.talbeza.android.sh_bleach.store;

/** 画像のキャッシュ更新後に再表示するためのタスク */
class SearchView$SearchCategoryListAdapter$RefreshTask implements Runnable {
    final SearchView$SearchCategoryListAdapter adapter;

    SearchView$SearchCategoryListAdapter$RefreshTask(SearchView$SearchCategoryListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
