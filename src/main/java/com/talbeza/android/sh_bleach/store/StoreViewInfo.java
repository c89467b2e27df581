/*
 * Bundles the fixed settings of one store tab into an immutable holder, so a tab's settings cannot
 * change once it is built. The package-private constructor assigns every field once. The link URL,
 * extra text and reload listener may be null when a tab has none.
 */
package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.SLIM_CONFIG$TagGroupType;

import java.util.Comparator;

/**
 * One view (tab) of a store activity screen, as StoreConfig.loadViewInfos describes it.
 */
class StoreViewInfo {
    /** 画面の種類 */
    final StoreConfig$StoreScreenType screenType;
    /** 画面ID(タブのID) */
    final int id;
    /** リスト生成の種類 */
    final StoreContentsArrayListCreater$ListCreateType listCreateType;
    /** 対象のタググループ */
    final SLIM_CONFIG$TagGroupType tagGroupType;
    /** ソートコード(タグ名を兼ねる) */
    final String sortCode;
    /** 並び順 */
    final Comparator<MGOnlineContentsListItem> comparator;
    /** リンク先URL(なければnull) */
    final String linkUrl;
    /** 追加の文言(なければnull) */
    final String extraText;
    /** Webビューの再読み込みボタンのリスナ(なければnull) */
    final StoreWebView.WebViewExtendReloadButtonListener reloadButtonListener;

    /**
     * Copies each argument unchanged and checks nothing. A null is stored as given, even in fields
     * whose comments do not mark them as optional.
     */
    StoreViewInfo(StoreConfig$StoreScreenType screenType, int id,
            StoreContentsArrayListCreater$ListCreateType listCreateType, SLIM_CONFIG$TagGroupType tagGroupType,
            String sortCode, Comparator<MGOnlineContentsListItem> comparator, String linkUrl, String extraText,
            StoreWebView.WebViewExtendReloadButtonListener reloadButtonListener) {
        this.screenType = screenType;
        this.id = id;
        this.listCreateType = listCreateType;
        this.tagGroupType = tagGroupType;
        this.sortCode = sortCode;
        this.comparator = comparator;
        this.linkUrl = linkUrl;
        this.extraText = extraText;
        this.reloadButtonListener = reloadButtonListener;
    }
}
