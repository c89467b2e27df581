/*
 * Scans a content list for an incremental search. Each displayable, non-hidden content is matched
 * against the query by title and by path strings. Matches become index rows in the supplied title
 * and author lists, and each non-empty list is then passed to addSection with a header row into
 * results. The scan checks the handler's cancelled flag every 50 counted contents and stops
 * without notifying if it is set; otherwise the listener receives results. The three lists come
 * from the caller and are only appended to, never cleared here.
 */
package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.util.SearchUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 検索INDEXの出力準備を行うクラス */
class SearchView$SearchSubHandler$IndexRunner implements MGContentsManager$ContentsListOperationRunner {

    /** 親のハンドラ */
    final SearchView$SearchSubHandler handler;

    /** クエリ文字列 */
    final String query;

    /** タイトル候補の一時格納用データ */
    final ArrayList titleItems;

    /** 著者名候補の一時格納用データ */
    final ArrayList authorItems;

    /** 出力結果 */
    final ArrayList results;

    /** 出力準備完了を通知するリスナー */
    final SearchView$DoSearchListener listener;

    /** コンストラクタ */
    SearchView$SearchSubHandler$IndexRunner(SearchView$SearchSubHandler handler, String query, ArrayList titleItems, ArrayList authorItems, ArrayList results, SearchView$DoSearchListener listener) {
        this.handler = handler;
        this.query = query;
        this.titleItems = titleItems;
        this.authorItems = authorItems;
        this.results = results;
        this.listener = listener;
    }

    /** コンテンツ情報からINDEXアイテムリストを構築する */
    private List<SearchView$IndexContentsItem> buildItems(SearchView$SearchType type, List<SearchUtils.MatchedString> matchedStrings, MGOnlineContentsListItem contents) {
        // Builds the non-header rows for one content, one row per matched string.
        List<SearchView$IndexContentsItem> results = new ArrayList<SearchView$IndexContentsItem>();
        String categoryName;
        // Only TITLE gets the title label; every other type, AUTHOR included, gets the author
        // label.
        if (type == SearchView$SearchType.TITLE) {
            categoryName = handler.searchView.context.getString(R.string.search_category_title);
        } else {
            categoryName = handler.searchView.context.getString(R.string.search_category_author);
        }

        // A null match list yields an empty result instead of failing.
        if (matchedStrings != null) {
            SearchView$IndexContentsItem tmpItem;
            for (SearchUtils.MatchedString matchedString : matchedStrings) {
                // The match's original string becomes the display text and its lowered string the
                // sort key; every row shares the view's current tagSearchItem.
                tmpItem = new SearchView$IndexContentsItem(false, categoryName, contents, type, matchedString.original,
                        matchedString.lowered, handler.searchView.tagSearchItem);
                results.add(tmpItem);
            }
        }

        return results;
    }

    /**
     * 検索対象リストからINDEXの選定と出力準備を行う。
     * 出力結果は、セクション毎に整理しておく。
     * @param items 検索対象リスト
     */
    @Override
    public final int runOnList(List<MGOnlineContentsListItem> items) {

        // Scratch list reused for the single title match and cleared after each use, so buildItems
        // sees only this content's match.
        List<SearchUtils.MatchedString> matches = new ArrayList<SearchUtils.MatchedString>();
        List<SearchUtils.MatchedString> matchedAuthorStrings;
        List itemTmpList;
        String query = this.query;
        int allCount = 0;
        MGOnlineContentsListItem contents;

        // 出力データ準備
        for (Iterator<MGOnlineContentsListItem> it = items.iterator(); it.hasNext();) {
            contents = it.next();

            // Skipped contents do not count toward allCount, so the cancel check runs every 50
            // counted contents, not every 50 list entries.
            if (!StoreUtils.isDisplayable(contents) || contents.isHidden()) {
                continue;
            }

            allCount++;
            // The check runs at counts 50, 100, 150 and so on. A cancelled scan returns early with
            // titleItems and authorItems partly filled, and the listener is never called.
            if (allCount % 50 == 0) {
                // 一定の頻度でキャンセルされていないかチェックし、キャンセルされていたら終了する
                if (handler.cancelled) {
                    return 0;
                }
            }

            // タイトルでマッチング
            SearchUtils.MatchedString matchedTitleString = SearchUtils.findMatch(query, contents);
            // findMatch yields one match object or null; null means the title did not match.
            if (matchedTitleString != null) {
                matches.add(matchedTitleString);
                itemTmpList = buildItems(SearchView$SearchType.TITLE, matches, contents);
                if (itemTmpList.size() > 0) {
                    titleItems.addAll(itemTmpList);
                }
                matches.clear();
            }

            // 著者名でマッチング
            matchedAuthorStrings = SearchUtils.findPathMatches(query, contents);
            boolean isAuthorOverLap = false;
            // A content already present in authorItems, judged by CONTENTS_COMPARATOR, adds no
            // more author rows, though a content's first pass may add several rows at once.
            if (matchedAuthorStrings.size() > 0) {
                // Linear scan over every author row collected so far, so the cost grows with the
                // number of author hits.
                for (Iterator<SearchView$IndexContentsItem> authorIt = authorItems.iterator(); authorIt.hasNext();) {
                    SearchView$IndexContentsItem item = authorIt.next();
                    if (MGOnlineContentsListItem.CONTENTS_COMPARATOR.compare(contents, item.contents) == 0) {
                        isAuthorOverLap = true;
                        break;
                    }
                }
                if (!isAuthorOverLap) {
                    itemTmpList = buildItems(SearchView$SearchType.AUTHOR, matchedAuthorStrings, contents);
                    if (itemTmpList.size() > 0) {
                        authorItems.addAll(itemTmpList);
                    }
                }
            }
        }

       // 出力データ作成
        if (!titleItems.isEmpty()) {
            String label = handler.searchView.context.getString(R.string.search_category_title);
            // The header row has null contents, uses the label as its text and the query as its
            // key, and is handed to addSection with the INCREMENTAL index comparator.
            SearchView$IndexContentsItem sectionItem = new SearchView$IndexContentsItem(true, label, null,
                    SearchView$SearchType.TITLE, label, query, handler.searchView.tagSearchItem);
            SearchView$SearchSubHandler.addSection(SearchView$SearchType.TITLE, StoreUtils.getIndexComparator(SearchView$SearchType.INCREMENTAL), sectionItem,
                    titleItems, results);
        }

        if (!authorItems.isEmpty()) {
            String label = handler.searchView.context.getString(R.string.search_category_author);
            // The author header is built the same way, and the same INCREMENTAL comparator is used
            // for both sections, with the title section going first.
            SearchView$IndexContentsItem sectionItem = new SearchView$IndexContentsItem(true, label, null,
                    SearchView$SearchType.AUTHOR, label, query, handler.searchView.tagSearchItem);
            SearchView$SearchSubHandler.addSection(SearchView$SearchType.AUTHOR, StoreUtils.getIndexComparator(SearchView$SearchType.INCREMENTAL), sectionItem,
                    authorItems, results);
        }

        // 出力準備完了を表示処理に通知
        listener.onIncrementalSearchFinished(results);

        // Returns 0 whether the scan completed or was cancelled.
        return 0;
    }
}
