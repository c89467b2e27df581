/*
 * Pairs a decoded cover bitmap with its cache key and the adapter whose cover cache holds it. The
 * decoder thread creates these and the adapter stores them newest first.
 */
package com.talbeza.android.sh_bleach.store;

import android.graphics.Bitmap;

/**
 * 大画像のキャッシュを扱うクラス
 */
class SearchView$SearchCategoryListAdapter$CoverCacheItem {

    /** 親のアダプタ */
    final SearchView$SearchCategoryListAdapter owner;

    /** キャッシュのキー */
    private final String key;

    /** キャッシュ対象のBitmap */
    private final Bitmap bitmap;

    /** コンストラクタ */
    public SearchView$SearchCategoryListAdapter$CoverCacheItem(SearchView$SearchCategoryListAdapter owner, String key,
            Bitmap bitmap) {
        this.owner = owner;
        this.key = key;
        this.bitmap = bitmap;
    }
}
