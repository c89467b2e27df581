/*
 * Message payload that pairs a search type with its list of index rows; the main handler reads it
 * to decide where and how to show the rows.
 */
package com.talbeza.android.sh_bleach.store;

import java.util.ArrayList;

/**
 * 出力データ用の構造体。
 */
class SearchView$SearchResultInfo {
    /** 出力インデックスの種類 */
    final SearchView$SearchType type;
    /** 出力対象インデックス */
    final ArrayList<SearchView$IndexContentsItem> items;

    /** コンストラクタ */
    SearchView$SearchResultInfo(SearchView$SearchType type, ArrayList<SearchView$IndexContentsItem> items) {
        this.type = type;
        this.items = items;
    }
}
