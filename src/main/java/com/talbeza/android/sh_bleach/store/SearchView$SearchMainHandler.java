/*
 * Handler bound to the Looper of the thread that constructs it; it applies search results to the
 * search view. Message 4 adds one section of hits to the title, search-list or author list
 * according to the hit type. Message 3 replaces the whole result display with a result list or a
 * no-data message. Both messages carry a SearchResultInfo as obj. Nothing happens once the search
 * view is destroyed, and removeResultMessages drops both kinds while they are still queued.
 */
package com.talbeza.android.sh_bleach.store;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talbeza.android.sh_bleach.R;

import java.util.ArrayList;

/** SearchViewでUIスレッドから処理する際のハンドラ */
class SearchView$SearchMainHandler extends Handler {

    final SearchView searchView;

    /**
     * Reached only through the two-argument constructor, which ignores its byte argument.
     */
    private SearchView$SearchMainHandler(SearchView searchView) {
        this.searchView = searchView;
    }

    SearchView$SearchMainHandler(SearchView searchView, byte unused) {
        this(searchView);
    }

    /** 検索結果関連のメッセージをキューから削除する */
    static void removeResultMessages(SearchView$SearchMainHandler handler) {
        // Removes every still-queued message of kinds 3 and 4, so none of their results are
        // applied after this call.
        handler.removePending(3);
        handler.removePending(4);
    }

    /** 指定した種類のメッセージをキューから削除する */
    public final void removePending(int what) {
        if (hasMessages(what)) {
            removeMessages(what);
        }
    }

    /** メッセージを送信するメソッド */
    public final void sendDelayed(int what, Object arg) {
        // A zero delay queues the message behind the ones already due, so it is handled later on
        // this handler's thread, not synchronously.
        sendMessageDelayed(Message.obtain(this, what, arg), 0);
    }

    /** メッセージを処理する */
    @Override
    public void handleMessage(Message msg) {
        // 破棄済みの場合は何もしない
        if (searchView.destroyed) {
            return;
        }

        switch (msg.what) {
            case 4:
                {
                    // obj must be a SearchResultInfo; any other object fails this cast.
                    SearchView$SearchResultInfo info = (SearchView$SearchResultInfo) msg.obj;
                    SearchView$SearchType type = info.type;
                    ArrayList<SearchView$IndexContentsItem> outputItems = info.items;
                    // 現在のリストが検索結果のリストのいずれでもなければtrue
                    boolean listEmpty = true;
                    // listEmpty also stays true when no list is current at all, and it is passed
                    // on to addResultSection.
                    if (searchView.currentList != null) {
                        if (searchView.currentList.equals(searchView.authorListView) ||
                            searchView.currentList.equals(searchView.titleListView) ||
                            searchView.currentList.equals(searchView.searchListView)) {
                            listEmpty = false;
                        }
                        else {
                            listEmpty = true;
                        }
                    }
                    String categoryName = null;
                    // TITLE hits go to the title list under the default header, named with the
                    // localized title category string.
                    if (type == SearchView$SearchType.TITLE) {
                        categoryName = searchView.context.getString(R.string.search_category_title);
                        SearchView.addResultSection(searchView, categoryName, outputItems,
                                searchView.titleListView, searchView.defaultHeader, listEmpty);
                    } else if ((type == SearchView$SearchType.SEARCH_LIST_ITEMS_BY_TITLE) ||
                               (type == SearchView$SearchType.SEARCH_LIST_ITEMS_BY_SORTCODE)) {
                        // 検索リストに登録されたタグの名称をセクション名にする
                        categoryName = searchView.tagSearchItem.tagName;
                        // Both search-list types share searchListView and the default header.
                        SearchView.addResultSection(searchView, categoryName, outputItems,
                                searchView.searchListView, searchView.defaultHeader, listEmpty);
                    } else {
                        // Every other type, AUTHOR included, goes to the author list with its own
                        // header.
                        categoryName = searchView.context.getString(R.string.search_category_author);
                        SearchView.addResultSection(searchView, categoryName, outputItems,
                                searchView.authorListView, searchView.authorHeader, listEmpty);
                    }
                }
                break;
            case 3:
                {
                    // Only the items are used here; the info's type does not matter for a full
                    // result display.
                    ArrayList<SearchView$IndexContentsItem> items = ((SearchView$SearchResultInfo) msg.obj).items;

                    // 出力データなしの場合はメッセージ表示
                    searchView.clearResults();
                    if (items.isEmpty()) {
                        StoreUtils.setupTextListView(searchView.context, searchView.resultList,
                                searchView.context.getString(R.string.common_error_no_data));
                    } else {
                        searchView.showResults(items, searchView.resultList);
                    }
                    // addView throws IllegalStateException if the child already has a parent, so
                    // resultList, and later resultContainer, must be detached before this message
                    // runs.
                    searchView.resultContainer.addView(searchView.resultList);
                    // Once resultList is the current list, a later section message treats the
                    // current list as none of the three section lists.
                    searchView.currentList = searchView.resultList;
                    // インジケータを非表示にする
                    searchView.currentIndicator = searchView.indicatorView;
                    // The indicator reference is reset to indicatorView before hiding, so this
                    // view is the one hidden whichever indicator was current before.
                    searchView.currentIndicator.setVisibility(View.GONE);
                    searchView.holder = searchView.holderParent;
                    searchView.holder.addView(searchView.resultContainer);
                    // 新検索結果表示領域を可視化する
                    searchView.resultContainer.setVisibility(View.VISIBLE);
                    searchView.visibleContainer = searchView.resultContainer;
                    // bringToFront reorders the container within its parent so it draws above its
                    // siblings.
                    searchView.visibleContainer.bringToFront();
                    // 一覧表示フラグを設定
                    searchView.resultShown = true;
                    // 切替ボタンの表示切替
                    if (!searchView.options.toggleVisible) {
                        // This only hides the toggle; nothing here shows it again when the option
                        // is on.
                        searchView.toggleView.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }
}
