/*
 * Shows a store screen that lists the contents tied to a series, an author or a parent content, or
 * that match a keyword search. viewBuilder inflates the view and injects the managers through
 * setManager, which also creates the list creator. It then calls loadList, which chooses the title
 * and the kind of list request. The result comes back through contentsListCreatedListener, which
 * builds or refreshes the adapter on the handler's thread. Tapping an item opens a
 * ContentsDetailView as a child view, and the visibility and lifecycle hooks pause or resume the
 * adapter's loading.
 */
package com.talbeza.android.sh_bleach.store;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.common.SLIM_CONFIG$TagGroupType;
import com.talbeza.android.sh_bleach.sync.SyncManager;

import java.util.List;

/**
 * シリーズ/作者/サブコンテンツのコンテンツ一覧画面のクラス
 * 各コンテンツの詳細画面へのリンクもある
 */
class SeriesAuthorListView
	extends StoreScreenBaseUseDownloadView
	implements StoreCommon$NotifyUpdateListListener, StoreListViewAdapter$OnListSelectedListener {

	/**
	 * Registers this screen under SERIES_AUTHOR_CONTENTS_LIST_VIEW so that StoreViewBuilder can
	 * build it by screen type.
	 */
	static final StoreViewBuilder.ViewBuilder viewBuilder = new StoreViewBuilder.ViewBuilder() {

		@Override
		public final StoreConfig$StoreScreenType getScreenType () {
			return StoreConfig$StoreScreenType.SERIES_AUTHOR_CONTENTS_LIST_VIEW;
		}

		@Override
		public final StoreScreenBaseView buildView (StoreViewBuilder.BuildViewInfo buildViewInfo) {
			// The cast depends on the root of main_view being this class; it is inflated with no
			// parent.
			SeriesAuthorListView view = (SeriesAuthorListView)((LayoutInflater)buildViewInfo.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.main_view, null);
			// Must run before loadList, because setManager creates contentsCreator, and loadList
			// uses it whenever the search text is non-null.
			view.setManager(buildViewInfo.downloadManager, buildViewInfo.fileManager, buildViewInfo.databaseManager, buildViewInfo.purchaseContentsManager, buildViewInfo.downloadServiceManager, buildViewInfo.taskManager, buildViewInfo.networkConnection, buildViewInfo.accountManager, buildViewInfo.syncManager);

			MGOnlineContentsListItem contentsItem = buildViewInfo.contentsItem;
			if (contentsItem != null) {
				// When a content item is given, the search is always a contained search, whatever
				// buildViewInfo.searchWay holds.
				SearchWay searchWay = SearchWay.CONTAINED_SEARCH;
				ListType listType = buildViewInfo.listType;
				// If the list type matches none of the three families, the key stays null, and
				// loadList shows the retry error instead of a list.
				String contentKey = null;
				if (isSeriesListType(listType)) {
					contentKey = contentsItem.getSerialText();
				} else if (isAuthorListType(listType)) {
					contentKey = contentsItem.getSubName();
				} else if (isSubContentsListType(listType)) {
					contentKey = contentsItem.contentsId;
				}
				
				// The item's parent id becomes subContentsKey, which only the sub-contents request
				// uses.
				view.loadList(contentKey, listType, searchWay, contentsItem.getParentId());
			} else {
				// コンテンツが無い場合は検索ワードでリストを作成する
				view.loadList(buildViewInfo.searchText, buildViewInfo.listType, buildViewInfo.searchWay, null);
			}
			return view;
		}
	};

	public enum SearchWay {
		CONTAINED_SEARCH,   //部分一致
		MATCHED_SEARCH      //完全一致
	}
	
	/**
	 * The DISABLE_NEXT_LIST_BUTTON variants are grouped with their base type by the helpers below,
	 * so they behave the same on this screen.
	 */
	enum ListType {
		SERIES_LIST,
		AUTHOR_LIST,
		SERIES_LIST_DISABLE_NEXT_LIST_BUTTON,
		AUTHOR_LIST_DISABLE_NEXT_LIST_BUTTON,
	    SUBCONTENTS_LIST
	}
	
	/**
	 * Holds the most recent detail child, so that resume and stop calls can be forwarded to it.
	 */
	private ContentsDetailView     detailView = null;       // 子detailView

	/** 検索ワード */
	private String searchText;
	/** リスト種類 */
	ListType listType;
	/** 検索方法 */
	private SearchWay searchWay = SearchWay.CONTAINED_SEARCH;
	/** サブコンテンツのキー */
	private String subContentsKey;

	/** 一覧表示用のリストビュー */
	StoreListView listView;
	/** リストデータ（コンテンツIDとインデックス） */
	List<StoreListViewAdapter$ContentIdWithIndex> contentIds;
	/** リストデータのアダプター */
	StoreListViewAdapter adapter;
	/** コンテンツリストの作成を行うクラス */
	StoreContentsArrayListCreater contentsCreator;

	/** メインスレッドへの処理の受け渡しに使うハンドラ */
	final Handler handler = new Handler();

	/** コンテンツリスト作成完了時に呼ばれるリスナー */
	private final StoreActivity$ContentsListCreatedListener contentsListCreatedListener = new StoreActivity$ContentsListCreatedListener() {
		@Override
		public final void onContentsListCreated(StoreContentsArrayListCreater$ListCreateType createType, final List<StoreListViewAdapter$ContentIdWithIndex> list) {
			// The result may arrive after the view has left the window, and it is dropped in that
			// case.
			if (detached) return;
			// onDetachedFromWindow nulls the creator, so this check also drops late results after
			// detach.
			if (contentsCreator == null) return;
			contentsCreator.cancel();
			
			// メインスレッドでの動作
			handler.post(new Runnable() {
				@Override
				public void run() {
					// コンテンツキー群からAdapterを生成
					if (detached) return;
					contentIds = list;
					// A null or empty result replaces the list with the retry message and leaves
					// the adapter untouched.
					if (contentIds == null || contentIds.isEmpty()) {
						// エラーメッセージ表示
						StoreUtils.setupTextListView(context, listView, context.getString(R.string.connection_error_please_retry));
						return;
					}
					isSeriesListType(listType);
					if (listView != null) {
						listView.setEnabled(true);
						listView.setDividerHeight(1);
						// The first result creates the adapter and wires up its listeners; later
						// results, for example after a refresh, reuse it through updateContents.
						if (adapter == null) {
							adapter = new StoreListViewAdapter(context, R.layout.series_list_contents_panel, contentIds, fileManager, purchaseContentsManager, syncManager);
							listView.setAdapter(adapter);
							adapter.listSelectedListener = SeriesAuthorListView.this;
							// Without storeCommon, the method returns before the price and
							// look-inside listeners are set and before the service observer is
							// registered.
							if (storeCommon == null) {
								return;
							}
							adapter.priceButtonClickedListener = storeCommon.priceListener;
							adapter.lookInsideButtonClickedListener = storeCommon.lookInsideListener;
						} else {
							listView.setAdapter(adapter);
							adapter.updateContents(contentIds);
						}
						// The observer is registered only after the adapter holds the new list.
						registerServiceObserver();
					}
				}
			});
		}
	};

	public SeriesAuthorListView (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// コンテンツ一覧の検索を行う
	final void loadList (String searchText, ListType listType, SearchWay searchWay, String subContentsKey) {
		// The arguments are stored so that onRefreshRequested can replay the same request.
		this.listType = listType;
		this.searchWay = searchWay;
		this.subContentsKey = subContentsKey;
		this.searchText = searchText;
		final TextView txt = (TextView)findViewById(R.id.TextViewSearchResult);
		listView = (StoreListView)findViewById(R.id.store_list);
		// タイトル部分テキスト表示
		if (isSeriesListType(this.listType)) {
			txt.setText(context.getString(R.string.search_result_series_list));
		} else if (isAuthorListType(listType)) {
			txt.setText(context.getString(R.string.search_result_author_list));
		} else if (isSubContentsListType(listType)) {
			txt.setText(context.getString(R.string.search_result_subcontents_list));
		}

		// リスト中身部分、コンテンツ群取得
		if (this.searchText != null) {
			if (isSeriesListType(this.listType)) {
				// 該当タグにひもづくコンテンツを抽出(検索)
				contentsCreator.createList(StoreContentsArrayListCreater$ListCreateType.TAGGROUP_WITH_BULK_BUYING, 0, null, SLIM_CONFIG$TagGroupType.SERIAL, this.searchText, null, StoreUtils.getSortComparator(SLIM_CONFIG$TagGroupType.SERIAL, null), contentsListCreatedListener, context.getResources().getString(R.string.no_data));
			} else if (isSubContentsListType(listType)) {
				// 該当のコンテンツにひもづくコンテンツを抽出(検索)
				contentsCreator.createList(StoreContentsArrayListCreater$ListCreateType.SUB_CONTENTS, 0, null, null, this.searchText, null, null, contentsListCreatedListener, this.subContentsKey);
			} else {
				//キーワード検索する
				contentsCreator.createList(StoreContentsArrayListCreater$ListCreateType.SEARCH, 5, this.searchText, null, null, null, StoreConfig.defaultListComparator, contentsListCreatedListener, this.searchText);
			}
		} else {
			// エラーメッセージ表示
			StoreUtils.setupTextListView(context, listView, context.getString(R.string.connection_error_please_retry));
		}
		// Goes through the setVisibility override, so the adapter is resumed and notified here.
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * True for both series variants; the author and sub-contents helpers below work the same way.
	 */
	static boolean isSeriesListType (ListType listType) {
		return listType == ListType.SERIES_LIST ||
				listType == ListType.SERIES_LIST_DISABLE_NEXT_LIST_BUTTON;
	}
	
	static boolean isAuthorListType (ListType listType) {
		return listType == ListType.AUTHOR_LIST ||
				listType == ListType.AUTHOR_LIST_DISABLE_NEXT_LIST_BUTTON;
	}
	
	static boolean isSubContentsListType (ListType listType) {
		return listType == ListType.SUBCONTENTS_LIST;
	}
	
	/** アダプタの読み込みを再開し、データ変更を通知する（画面復帰時の処理） */
	private void updateAdapterData() {
		if (adapter != null) {
			adapter.onShow();
		}
		notifyAdapterChanged();
	}
	
	/** アダプタの読み込みを一時停止する（画面離脱時の処理） */
	private void pauseAdapter() {
		if (adapter != null) {
			adapter.onHide();
		}
	}
	
	/** Adapterのデータ変更通知を行う */
	private void notifyDataChangedLater() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifyAdapterChanged();
			}
		});
	}
	
	final void notifyAdapterChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public final void onResumeView () {
		// 子画面が表示中であれば子に処理を渡す
		if (isTopChildActive()) {
			detailView.onResumeView();
		} else {
			updateAdapterData();
		}
	}

	// ------------------------------コンテンツのクリックで発生する各コンテンツ詳細画面の処理-------------------------
	@Override
	public final void onListSelected(MGOnlineContentsListItem item) {
		// The detail screen gets the same managers as this view, and it is keyed by the selected
		// item's contentsId.
		StoreViewBuilder.BuildViewInfo buildViewInfo = new StoreViewBuilder.BuildViewInfo(context
				, downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager
				, taskManager, networkConnection, accountManager, syncManager);
		buildViewInfo.label = item.contentsId;

		detailView = (ContentsDetailView)StoreViewBuilder.getInstance().createView(StoreConfig$StoreScreenType.CONTENTS_DETAIL_VIEW, buildViewInfo);
		detailView.hideSecondaryButtons();
		// The adapter is paused, and the detail resumed, only when the child was actually added.
		if (addChildView(detailView)) {
			detailView.setVisibility(View.VISIBLE);
			pauseAdapter();
			detailView.onResumeView();
		}
	}

	@Override
	public final void onPauseView() {
		// 表示中であればアダプタの読み込みを一時停止する
		if (getVisibility() == View.VISIBLE) {
			pauseAdapter();
		}
	}


	@Override
	public final void onStopView() {
		pauseAdapter();
		// 子も終了させる。
		if (detailView != null) {
			detailView.onStopView();
		}
	}

	@Override
	public final void onListRefreshed () {
		notifyDataChangedLater();
	}

	@Override
	public final void onItemUpdated () {
		notifyDataChangedLater();
	}

	@Override
	public final void onViewerStarting () {
		registerServiceObserver();
	}

	@Override
	public final boolean isInactive () {
		return detached;
	}

	@Override
	public final void onErrorShown () {
		// Also drops the purchase observer when the current list no longer needs the download
		// observer.
		unregisterServiceObserver();
		if (!StoreUtils.needsDownloadObserver(contentIds)) {
			purchaseContentsManager.deleteObserver(observer);
		}
	}

	@Override
	public final void onRefreshRequested () {
		loadList(searchText, listType, searchWay, subContentsKey);
	}

	@Override
	protected final boolean shouldObserveDownloadService () {
		return StoreUtils.needsDownloadObserver(contentIds);
	}

	@Override
	protected final boolean hasInnerBackStack () {
		return StoreUtils.hasInnerBackStack(contentIds);
	}

	@Override
	protected final void popInnerView () {
		// Clears the current item and then redraws the rows, so they no longer show the inner
		// view's state.
		StoreUtils.setCurrentItem((MGOnlineContentsListItem)null);
		notifyDataChangedLater();
	}

	// View overridden //
	@Override
	public void onDetachedFromWindow() {
		// Pauses loading and cancels any pending list request before the view leaves the window.
		pauseAdapter();
		if (contentsCreator != null) {
			contentsCreator.cancel();
			contentsCreator = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Mirrors setVisibility, so rows load only while the window is showing.
		if (visibility == View.VISIBLE) {
			updateAdapterData();
		} else {
			pauseAdapter();
		}
	}
	// View overridden ここまで //

	@Override
	public void setManager (MGDownloadManager downloadManager, MGFileManager fileManager, MGDatabaseManager databaseManager, MGPurchaseContentsManager purchaseContentsManager, MGDownloadServiceManager downloadServiceManager, MGTaskManager taskManager, NetworkConnection networkConnection, MGAccountManager accountManager, SyncManager syncManager) {
		super.setManager(downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager, taskManager, networkConnection, accountManager, syncManager);
		// Makes this view the target of the refresh and update callbacks that storeCommon sends.
		storeCommon.updateListener = this;
		// A fresh creator replaces any earlier one, and it is tied to the purchase manager just
		// set.
		contentsCreator = new StoreContentsArrayListCreater(this.purchaseContentsManager, context);
	}

	@Override
	public void setVisibility (int visibility) {
		// Any state other than VISIBLE pauses the adapter, so a hidden list stops loading.
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			updateAdapterData();
		} else {
			pauseAdapter();
		}
	}
}
