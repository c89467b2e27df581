/*
 * Turns a content list into result rows for one search type using SearchSubHandler.buildResults
 * with the given comparator, then passes the rows to the listener together with that type.
 */
package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** 検索準備を行うクラス */
class SearchView$SearchSubHandler$ResultRunner implements MGContentsManager$ContentsListOperationRunner {

    /** 親オブジェクト */
    final SearchView$SearchSubHandler handler;

    /** 出力準備完了を通知するリスナー */
    final SearchView$DoSearchListener listener;

    /** 出力対象とするINDEXの参照先 */
    final SearchView$SearchType type;

    /** 出力対象INDEXのソート順 */
    final Comparator comparator;

    /** コンストラクタ */
    SearchView$SearchSubHandler$ResultRunner(SearchView$SearchSubHandler handler, SearchView$DoSearchListener listener, SearchView$SearchType type, Comparator comparator) {
        this.handler = handler;
        this.listener = listener;
        this.type = type;
        this.comparator = comparator;
    }

    @Override
    public final int runOnList(List<MGOnlineContentsListItem> list) {
        // A null list still notifies the listener, with a null result, so the listener learns the
        // search ended.
        if (list == null) {
            listener.onSearchFinished(type, null);
        } else {
            ArrayList result = SearchView$SearchSubHandler.buildResults(handler, type, list, comparator);
            listener.onSearchFinished(type, result);
        }

        // Returns 0 on both paths.
        return 0;
    }
}
