/*
 * Immutable row record shared by the search result lists. Each row is either a section header or a
 * content hit, and carries its display text, sort key, hit type and the tag item used for rank
 * ordering. The two static comparators sort lists of these rows by key or by rank.
 */
package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

import java.util.Comparator;

/**
 * 出力インデックスに対応したコンテンツ情報を示す構造体。
 * NOTE: 出力IDはListViewに合わせて、そのitemIdとposition双方と共通
 */
class SearchView$IndexContentsItem {

    /** キーの辞書順で比較するComparator */
    static final Comparator<SearchView$IndexContentsItem> keyComparator = new SearchView$IndexContentsItem$SortKeyComparator();

    /** ランク順で比較するComparator */
    static final Comparator<SearchView$IndexContentsItem> rankComparator = new SearchView$IndexContentsItem$RankComparator();

    /** ヘッダかどうかのフラグ */
    final boolean isHeader;

    /** セクション名 */
    final String label;

    /** 該当するコンテンツ */
    final MGOnlineContentsListItem contents;

    /** ヒットしたインデックスの種類 */
    final SearchView$SearchType type;

    /** 表示文字列 */
    final String text;

    /** ソート用のキー文字列 */
    final String key;

    /**
     * rankComparator reads this item's tagId and the contents field, so rows sorted by rank need
     * both set.
     */
    final SearchView$TagSearchItem tagItem;

    /** コンストラクタ */
    SearchView$IndexContentsItem(boolean isHeader, String label, MGOnlineContentsListItem contents, SearchView$SearchType type,
            String text, String key, SearchView$TagSearchItem tagItem) {
        this.isHeader = isHeader;
        this.label = label;
        this.contents = contents;
        this.type = type;
        this.text = text;
        this.key = key;
        this.tagItem = tagItem;
    }
}
