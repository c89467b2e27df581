package com.talbeza.android.sh_bleach.store;

/**
 * 検索の種類
 */
public enum SearchView$SearchType {
    /** タイトル検索 */
    TITLE,
    /** 著者検索 */
    AUTHOR,
    /** 入力中のインクリメンタル検索 */
    INCREMENTAL,
    /** 検索リストのタグに属するコンテンツ(タイトル順) */
    SEARCH_LIST_ITEMS_BY_TITLE,
    /** 検索リストのタグに属するコンテンツ(ソートコード順) */
    SEARCH_LIST_ITEMS_BY_SORTCODE,
}
