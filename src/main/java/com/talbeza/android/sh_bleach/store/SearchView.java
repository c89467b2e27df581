/*
 * Provides the store's search screen. Typing runs an incremental search, and confirming runs title
 * and author searches, plus a search-list search when a tag is set. The work runs on a
 * HandlerThread through SearchView$SearchSubHandler. Its results come back through
 * doSearchListener, which hands them to mainHandler on the UI thread. Results are shown by moving
 * one ListView into resultContainer, which is attached to holderParent above the progress
 * indicator. Tapping an item stacks a content detail view. onStopView cancels the running search
 * and stops the worker thread.
 */
package com.talbeza.android.sh_bleach.store;

import android.content.Context;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;

import java.util.ArrayList;

/**
 * ストアのコンテンツ検索画面。
 * 入力中はタイトルと著者名でインクリメンタル検索し、確定するとタイトル別・著者別の一覧を出す。
 * 検索は作業スレッド(SearchView$SearchSubHandler)で手元のコンテンツ一覧に対して行い、
 * 結果はSearchView$SearchMainHandlerでUIスレッドに渡す。項目を選ぶとコンテンツ詳細を開く。
 */
public class SearchView extends StoreScreenBaseView implements AdapterView.OnItemClickListener {

    /**
     * Lets StoreViewBuilder create this screen for CONTENTS_DETAIL_VIEW's sibling type
     * CONTENTS_SEARCH_VIEW. The managers are copied from the build info, a String extraObject
     * becomes the search-list tag, and searchText starts a search at once.
     */
    static final StoreViewBuilder.ViewBuilder viewBuilder = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreConfig$StoreScreenType getScreenType() {
            return StoreConfig$StoreScreenType.CONTENTS_SEARCH_VIEW;
        }

        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo info) {
            SearchView view = new SearchView(info.context);
            view.setManager(info.downloadManager, info.fileManager, info.databaseManager, info.purchaseContentsManager,
                    info.downloadServiceManager, info.taskManager, info.networkConnection, info.accountManager,
                    info.syncManager);
            if (info.extraObject instanceof String) {
                // The tag must be set before startSearch, because startSearch only requests the
                // search-list search when tagSearchItem is non-null.
                view.tagSearchItem = new SearchView$TagSearchItem((String) info.extraObject);
            }
            if (info.searchText != null) {
                view.startSearch(info.searchText);
            }
            return view;
        }
    };

    /** レイアウトインフレータ */
    final LayoutInflater inflater;
    /** 表示設定 */
    final SearchView$SearchOptions options = new SearchView$SearchOptions();
    /** 検索リストのタグ(なければnull) */
    SearchView$TagSearchItem tagSearchItem = null;
    /** 破棄済みかどうか */
    volatile boolean destroyed = false;
    /** 結果一覧を表示しているかどうか */
    boolean resultShown = false;

    /** 検索文字列の入力欄 */
    final EditText queryText;
    /** タイトル/著者の切替ボタン */
    final RadioGroup toggleView;
    /** インクリメンタル検索の結果リスト */
    final ListView resultList;
    /** タイトル検索の結果リスト */
    final ListView titleListView;
    /** 著者検索の結果リスト */
    final ListView authorListView;
    /** 検索リストの結果リスト */
    final ListView searchListView;
    /** 表示中のリスト */
    ListView currentList = null;
    /** タイトル・検索リストの見出し */
    final TextView defaultHeader;
    /** 著者の見出し */
    final TextView authorHeader;
    /** 結果リストを置くコンテナ */
    final FrameLayout resultContainer;
    /** 表示中のコンテナ */
    ViewGroup visibleContainer = null;
    /** 結果コンテナを置く親 */
    final FrameLayout holderParent;
    /** 結果コンテナを置いている親 */
    ViewGroup holder = null;
    /** 検索中のインジケータ */
    final ProgressBar indicatorView;
    /** 表示中のインジケータ */
    View currentIndicator = null;

    /** UIスレッドのハンドラ */
    final SearchView$SearchMainHandler mainHandler;
    /** 検索用のスレッド */
    private final HandlerThread searchThread;
    /** 検索用のハンドラ */
    final SearchView$SearchSubHandler subHandler;

    /** 検索の出力準備の完了を受けて、UIスレッドに渡す */
    private final SearchView$DoSearchListener doSearchListener = new SearchView$DoSearchListener() {
        @Override
        public void onIncrementalSearchFinished(ArrayList results) {
            // Runs on the search thread. Pending result messages are removed first, so only the
            // newest incremental result reaches the UI.
            SearchView$SearchMainHandler.removeResultMessages(mainHandler);
            mainHandler.sendDelayed(3, new SearchView$SearchResultInfo(SearchView$SearchType.INCREMENTAL, results));
        }

        @Override
        public void onSearchFinished(SearchView$SearchType type, ArrayList results) {
            // A null result is dropped, so a search without a list shows nothing new.
            if (results != null) {
                mainHandler.sendDelayed(4, new SearchView$SearchResultInfo(type, results));
            }
        }
    };

    public SearchView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        mainHandler = new SearchView$SearchMainHandler(this, (byte) 0);
        // The worker thread starts here and is quit in onStopView, and subHandler processes its
        // messages on this thread's looper.
        searchThread = new HandlerThread("StoreSearch");
        searchThread.start();
        subHandler = new SearchView$SearchSubHandler(searchThread.getLooper(), this, doSearchListener);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);

        queryText = new EditText(context);
        queryText.setSingleLine(true);
        queryText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        root.addView(queryText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        toggleView = new RadioGroup(context);
        toggleView.setOrientation(LinearLayout.HORIZONTAL);
        RadioButton titleButton = new RadioButton(context);
        titleButton.setId(R.id.store_search_toggle_title);
        titleButton.setText(R.string.search_category_title);
        RadioButton authorButton = new RadioButton(context);
        authorButton.setId(R.id.store_search_toggle_author);
        authorButton.setText(R.string.search_category_author);
        toggleView.addView(titleButton);
        toggleView.addView(authorButton);
        toggleView.setVisibility(View.GONE);
        root.addView(toggleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        defaultHeader = new TextView(context);
        defaultHeader.setVisibility(View.GONE);
        root.addView(defaultHeader);
        authorHeader = new TextView(context);
        authorHeader.setVisibility(View.GONE);
        root.addView(authorHeader);

        holderParent = new FrameLayout(context);
        // A zero height with weight 1 lets the results area take whatever height is left below the
        // input, the toggle and the headers.
        root.addView(holderParent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        resultContainer = new FrameLayout(context);
        indicatorView = new ProgressBar(context);
        indicatorView.setVisibility(View.GONE);
        holderParent.addView(indicatorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));

        // All four lists use this view as their click listener, so onItemClick handles taps in
        // every result list.
        resultList = createList(context);
        titleListView = createList(context);
        authorListView = createList(context);
        searchListView = createList(context);

        addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        queryText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the input starts no search, and the last results stay on screen.
                if (s.length() != 0) {
                    startIncrementalSearch(s.toString());
                }
            }
        });
        queryText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action confirms the search. Other actions fall through to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        toggleView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.store_search_toggle_title) {
                    showList(titleListView, defaultHeader);
                } else if (checkedId == R.id.store_search_toggle_author) {
                    showList(authorListView, authorHeader);
                }
            }
        });
    }

    private ListView createList(Context context) {
        ListView list = new ListView(context);
        list.setOnItemClickListener(this);
        return list;
    }

    /** インクリメンタル検索を始める */
    final void startIncrementalSearch(String text) {
        // The indicator stays visible until showList hides it, once results are displayed.
        currentIndicator = indicatorView;
        currentIndicator.setVisibility(View.VISIBLE);
        subHandler.requestIncremental(text);
    }

    /** 入力を確定し、タイトル検索と著者検索を始める。検索リストのタグがあればその検索も行う */
    final void startSearch(String text) {
        // setText fires afterTextChanged, which queues an incremental search before the typed
        // searches below. When the text is already the same, that step is skipped.
        if (!text.equals(queryText.getText().toString())) {
            queryText.setText(text);
        }
        // Stops a pass that is already running. The TITLE and AUTHOR requests are queued after it,
        // and each clears the flag when it starts.
        subHandler.cancelled = true;
        subHandler.requestSearch(text, SearchView$SearchType.TITLE);
        subHandler.requestSearch(text, SearchView$SearchType.AUTHOR);
        if (tagSearchItem != null) {
            subHandler.requestSearch(text, SearchView$SearchType.SEARCH_LIST_ITEMS_BY_TITLE);
        }
    }

    /**
     * 種類別の結果をリストに設定する。表示中のリストが結果リストでなければ(listEmpty)、このリストを表示する。
     */
    static void addResultSection(SearchView searchView, String categoryName,
            ArrayList<SearchView$IndexContentsItem> items, ListView listView, TextView header, boolean listEmpty) {
        header.setText(categoryName);
        // A null result still sets the header and installs an empty adapter.
        ArrayList<SearchView$IndexContentsItem> rows = (items != null) ? items
                : new ArrayList<SearchView$IndexContentsItem>();
        searchView.showResults(rows, listView);
        if (listEmpty) {
            searchView.showList(listView, header);
        }
    }

    /** 指定したリストを結果コンテナに表示する */
    final void showList(ListView listView, TextView header) {
        // clearResults detaches resultContainer, and that must happen before it is added again,
        // because a view that still has a parent cannot be added to another.
        clearResults();
        resultContainer.addView(listView);
        currentList = listView;
        currentIndicator = indicatorView;
        currentIndicator.setVisibility(View.GONE);
        header.setVisibility(View.VISIBLE);
        holder = holderParent;
        holder.addView(resultContainer);
        resultContainer.setVisibility(View.VISIBLE);
        visibleContainer = resultContainer;
        // Raises the results above the progress indicator, which shares holderParent.
        visibleContainer.bringToFront();
        resultShown = true;
        // The title/author toggle appears only once a result list is shown, and only when options
        // allow it.
        toggleView.setVisibility(options.toggleVisible ? View.VISIBLE : View.GONE);
    }

    /** 結果コンテナを空にして外す */
    final void clearResults() {
        resultContainer.removeAllViews();
        ViewGroup parent = (ViewGroup) resultContainer.getParent();
        if (parent != null) {
            parent.removeView(resultContainer);
        }
        defaultHeader.setVisibility(View.GONE);
        authorHeader.setVisibility(View.GONE);
        currentList = null;
        resultShown = false;
    }

    /** 結果をリストに設定する (「データがありません」の表示で無効にされたリストも有効に戻す) */
    final void showResults(ArrayList<SearchView$IndexContentsItem> items, ListView listView) {
        listView.setAdapter(new SearchView$SearchCategoryListAdapter(this, items));
        // The list is enabled on every update, so a list that was earlier disabled becomes
        // tappable again.
        listView.setEnabled(true);
    }

    /** 結果の項目を選ぶとコンテンツ詳細を開く。見出しは何もしない */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        if (!(obj instanceof SearchView$IndexContentsItem)) {
            return;
        }
        SearchView$IndexContentsItem item = (SearchView$IndexContentsItem) obj;
        // Section headers and rows without contents do nothing when tapped.
        if (item.isHeader || item.contents == null) {
            return;
        }
        StoreViewBuilder.BuildViewInfo info = new StoreViewBuilder.BuildViewInfo(context, downloadManager,
                fileManager, databaseManager, purchaseContentsManager, downloadServiceManager, taskManager,
                networkConnection, accountManager, syncManager);
        info.label = item.contents.contentsId;
        info.parentView = this;
        StoreScreenBaseView detail = StoreViewBuilder.getInstance().createView(
                StoreConfig$StoreScreenType.CONTENTS_DETAIL_VIEW, info);
        // The detail view is resumed only when addChildView accepts it.
        if (detail != null && addChildView(detail)) {
            detail.onResumeView();
        }
    }

    @Override
    public void onResumeView() {
        resumeTopChild();
    }

    @Override
    public void onPauseView() {
        pauseTopChild();
    }

    @Override
    public void onStopView() {
        stopTopChild();
        // Setting cancelled ends any running pass at its next check. Quitting the looper discards
        // queued searches, so no new search runs after the screen stops.
        destroyed = true;
        subHandler.cancelled = true;
        searchThread.quit();
    }
}
