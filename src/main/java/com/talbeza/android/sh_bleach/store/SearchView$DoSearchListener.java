package com.talbeza.android.sh_bleach.store;

import java.util.ArrayList;

/**
 * 検索の出力準備が終わったことを受け取るリスナ。SearchView$SearchSubHandlerのスレッドから呼ばれる。
 */
interface SearchView$DoSearchListener {
    /**
     * インクリメンタル検索の出力準備が終わった
     * @param results セクション毎に整理した出力
     */
    void onIncrementalSearchFinished(ArrayList results);

    /**
     * 種類別の検索の出力準備が終わった
     * @param type 検索の種類
     * @param results 出力(対象リストがなければnull)
     */
    void onSearchFinished(SearchView$SearchType type, ArrayList results);
}
