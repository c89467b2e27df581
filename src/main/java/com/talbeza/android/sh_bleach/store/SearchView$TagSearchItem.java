/*
 * Holds the search-list tag. tagName and tagId are both the given tag, and value falls back to
 * "-1" for a null or empty tag.
 */
package com.talbeza.android.sh_bleach.store;

/**
 * 検索リスト(SEARCH_LIST_ITEMS)のタグ。tagNameはタグ名、valueは表示するカテゴリ名で、
 * カテゴリ名がないものは"-1"。
 */
class SearchView$TagSearchItem {
    /** タグ名 */
    final String tagName;
    /** ランク付けに使うタグID(タグ名) */
    final String tagId;
    /** カテゴリ名(なければ"-1") */
    final String value;

    SearchView$TagSearchItem(String tag) {
        this.tagName = tag;
        this.tagId = tag;
        this.value = (tag != null && tag.length() != 0) ? tag : "-1";
    }
}
