package com.talbeza.android.sh_bleach.store;

/**
 * How StoreContentsArrayListCreater picks the contents of a list. StoreContentsListActivity reads
 * it from its intent extra by name (valueOf of the upper-cased extra).
 */
public enum StoreContentsArrayListCreater$ListCreateType {
    /** 生成しない(空のリスト) */
    NONE,
    /** タググループのタグに属するコンテンツ(まとめ買いを除く) */
    TAGGROUP,
    /** 文字列検索 */
    SEARCH,
    /** タイトルが一致するコンテンツ */
    TITLE,
    /** 著者が一致するコンテンツ */
    AUTHOR,
    /** 通知された続刊 */
    NOTIFIED_SEQUEL_CONTENTS,
    /** すべての続刊 */
    ALL_SEQUEL_CONTENTS,
    /** タググループのタグに属するコンテンツ(まとめ買いを含む) */
    TAGGROUP_WITH_BULK_BUYING,
    /** 親コンテンツにひもづくサブコンテンツ */
    SUB_CONTENTS,
}
