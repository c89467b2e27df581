package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

/** 大画像のデコードリクエスト */
public class SearchView$SearchCategoryListAdapter$CoverDecodeRequest {

    /** 表紙をデコードするコンテンツ */
    MGOnlineContentsListItem contents;

    /** キャッシュのキー */
    String key;
}
