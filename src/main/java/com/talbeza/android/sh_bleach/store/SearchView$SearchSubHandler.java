/*
 * Runs the store searches on a worker thread. Message 1 is an incremental search whose obj is the
 * typed text. Message 2 is a search of one type whose obj is the SearchType. Each message
 * lowercases the query and hands a runner to MGContentsManager.runOnContentsList. The runner
 * reports to listener, on this thread, when its output is ready. The volatile cancelled flag is
 * shared with the UI thread: requests set it to stop a running pass, and each handled message
 * clears it. buildResults and addSection are the helpers that turn the contents list into rows.
 */
package com.talbeza.android.sh_bleach.store;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.util.SearchUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * SearchViewの検索を作業スレッドで処理するハンドラ。
 * メッセージ1はインクリメンタル検索(objはクエリ)、2は種類別の検索(objはSearchView$SearchType)。
 * 新しい検索が来ると、処理中の検索はcancelledで打ち切られる。
 */
class SearchView$SearchSubHandler extends Handler {

    /** 親のSearchView */
    final SearchView searchView;

    /** 処理中の検索が取り消されたかどうか */
    volatile boolean cancelled = false;

    /** 最後に受けたクエリ文字列(小文字) */
    volatile String query = "";

    /** 出力準備完了を通知するリスナー */
    final SearchView$DoSearchListener listener;

    SearchView$SearchSubHandler(Looper looper, SearchView searchView, SearchView$DoSearchListener listener) {
        super(looper);
        this.searchView = searchView;
        this.listener = listener;
    }

    /** インクリメンタル検索を依頼する。処理中の検索は取り消す */
    final void requestIncremental(String text) {
        // Stops any pass in progress and drops queued searches of both kinds, so only the latest
        // text is searched.
        cancelled = true;
        removeMessages(1);
        removeMessages(2);
        sendMessage(obtainMessage(1, text));
    }

    /** 種類別の検索を依頼する */
    final void requestSearch(String text, SearchView$SearchType type) {
        // The query is stored at request time on the calling thread, and buildResults reads it
        // when the message runs. No queued messages are removed, so TITLE and AUTHOR requests run
        // one after the other.
        query = SearchUtils.toLower(text);
        sendMessage(obtainMessage(2, type));
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // Clears the flag set by the request, so that this new pass is not stopped by an
                // earlier cancellation.
                cancelled = false;
                String text = (String) msg.obj;
                query = SearchUtils.toLower(text);
                MGContentsManager.runOnContentsList(new SearchView$SearchSubHandler$IndexRunner(this, query,
                        new ArrayList(), new ArrayList(), new ArrayList(), listener));
                break;
            }
            case 2: {
                cancelled = false;
                SearchView$SearchType type = (SearchView$SearchType) msg.obj;
                // The comparator depends on the search type and may be null, in which case the
                // results keep list order.
                Comparator comparator = StoreUtils.getIndexComparator(type);
                MGContentsManager.runOnContentsList(new SearchView$SearchSubHandler$ResultRunner(this, listener, type,
                        comparator));
                break;
            }
            default:
                break;
        }
    }

    /**
     * 見出しとその下の項目を出力に加える。項目はcomparatorで並べる。
     */
    static void addSection(SearchView$SearchType type, Comparator comparator, SearchView$IndexContentsItem sectionItem,
            ArrayList items, ArrayList results) {
        // Only the items are sorted. The section item is then placed before them, so sorting [b,
        // a] with an alphabetical comparator appends the section, then a, then b.
        if (comparator != null) {
            Collections.sort(items, comparator);
        }
        results.add(sectionItem);
        results.addAll(items);
    }

    /**
     * 種類別の検索結果を作る。TITLEはタイトル、それ以外は著者名をクエリと照合する。
     */
    static ArrayList buildResults(SearchView$SearchSubHandler handler, SearchView$SearchType type,
            List<MGOnlineContentsListItem> list, Comparator comparator) {
        ArrayList<SearchView$IndexContentsItem> results = new ArrayList<SearchView$IndexContentsItem>();
        String query = handler.query;
        String categoryName = handler.searchView.context.getString(
                type == SearchView$SearchType.TITLE ? R.string.search_category_title : R.string.search_category_author);
        for (MGOnlineContentsListItem contents : list) {
            // Checked once per content, so a new request ends this loop early. The partial list
            // gathered so far is still sorted and returned.
            if (handler.cancelled) {
                break;
            }
            // Contents that are not displayable or are hidden are never matched.
            if (!StoreUtils.isDisplayable(contents) || contents.isHidden()) {
                continue;
            }
            if (type == SearchView$SearchType.TITLE) {
                // A title search adds at most one row per content, because findMatch returns a
                // single match or null.
                SearchUtils.MatchedString match = SearchUtils.findMatch(query, contents);
                if (match != null) {
                    results.add(new SearchView$IndexContentsItem(false, categoryName, contents, type, match.original,
                            match.lowered, handler.searchView.tagSearchItem));
                }
            } else {
                // Any other type adds one row per matched path, so a single content can show up
                // several times.
                for (SearchUtils.MatchedString match : SearchUtils.findPathMatches(query, contents)) {
                    results.add(new SearchView$IndexContentsItem(false, categoryName, contents, type, match.original,
                            match.lowered, handler.searchView.tagSearchItem));
                }
            }
        }
        // Sorting happens after all rows are gathered, so the section order does not depend on the
        // order of the contents list.
        if (comparator != null) {
            Collections.sort(results, comparator);
        }
        return results;
    }
}
