/*
 * Shows a store list of contents whose rows are built asynchronously, and lets the user open a
 * row's details or a series list. One of four static ViewBuilders builds the view, calls
 * setManager (which registers contentsObserver, creates contentsCreator and installs
 * notifyUpdateListener), then calls setupList, which sets the title, stores the query fields and
 * starts refreshList. contentsCreator.load reports back through contentsListCreatedListener, which
 * posts to handler to swap the new rows into listView and create or update the adapter.
 * contentsObserver and notifyUpdateListener then trigger either a full rebuild (refreshList) or
 * only a redraw of the current rows (scheduleRefresh). Every callback checks the shared detached
 * flag, and onDetachedFromWindow releases the creator, the observer, the child views and listView.
 */
package com.talbeza.android.sh_bleach.store;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem.ContentsType;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.sh_bleach.common.SLIM_CONFIG$TagGroupType;
import com.talbeza.android.sh_bleach.store.SeriesAuthorListView.ListType;
import com.talbeza.android.sh_bleach.store.StoreConfig$StoreScreenType;
import com.talbeza.android.sh_bleach.store.StoreContentsArrayListCreater$ListCreateType;
import com.talbeza.android.sh_bleach.store.StoreListViewAdapter$ContentIdWithIndex;
import com.talbeza.android.sh_bleach.store.StoreViewBuilder.BuildViewInfo;
import com.talbeza.android.sh_bleach.store.StoreViewBuilder.ViewBuilder;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.sh_bleach.widget.BackGroundDecoratedFrameLayout;
import com.talbeza.android.util.ImageViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import com.talbeza.android.sh_bleach.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListenerWithCancel;
import com.talbeza.android.sh_bleach.common.MGTaskManager$GetSequelContentsListListener;

/**
 * コンテンツ一覧画面クラス。
 */
public class StoreContentsListView extends StoreScreenBaseUseDownloadView {
    /**
     * StoreContentsListView用のViewBuilder
     */
    static final ViewBuilder        contentsListBuilder             = new ViewBuilder() {
                                                                        // Returns the screen type this builder produces;
                                                                        // buildView passes the same value to the
                                                                        // constructor, where CONTENTS_LIST_VIEW leaves
                                                                        // headerText at the visibility the layout gives it.
                                                                        @Override
                                                                        public StoreConfig$StoreScreenType getScreenType() {
                                                                            return StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW;
                                                                        }

                                                                        // Builds an embedded list with no title and no
                                                                        // progress bar. Order matters here: progressVisible
                                                                        // is cleared before setupList, so setupList skips
                                                                        // the title and refreshList leaves the bar alone.
                                                                        // setManager must run before setupList because it
                                                                        // creates contentsCreator, which refreshList uses at
                                                                        // once.
                                                                        @Override
                                                                        public StoreScreenBaseView buildView(
                                                                                BuildViewInfo buildViewInfo) {
                                                                            // The screen type given to the constructor only
                                                                            // decides whether headerText is made visible; list
                                                                            // behaviour comes from listCreateType below.
                                                                            StoreContentsListView view = new StoreContentsListView(
                                                                                    buildViewInfo.context,
                                                                                    StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW);
                                                                            // Must be false before setupList runs; otherwise
                                                                            // refreshList would show the progress bar for this
                                                                            // title-less list.
                                                                            view.progressVisible = false;
                                                                            // Besides storing the managers in the base class,
                                                                            // this adds contentsObserver to
                                                                            // purchaseContentsManager, creates contentsCreator
                                                                            // and sets storeCommon.updateListener; setupList
                                                                            // depends on all three being in place.
                                                                            view.setManager(
                                                                                    buildViewInfo.downloadManager,
                                                                                    buildViewInfo.fileManager,
                                                                                    buildViewInfo.databaseManager,
                                                                                    buildViewInfo.purchaseContentsManager,
                                                                                    buildViewInfo.downloadServiceManager,
                                                                                    buildViewInfo.taskManager,
                                                                                    buildViewInfo.networkConnection,
                                                                                    buildViewInfo.accountManager,
                                                                                    buildViewInfo.syncManager);

                                                                            // リスト生成をそれぞれの画面にあわせる
                                                                            StoreContentsArrayListCreater$ListCreateType type = buildViewInfo.listCreateType;
                                                                            // Maps BuildViewInfo fields onto setupList's
                                                                            // category, tag group string, tag group item and
                                                                            // genre parameters. For TAGGROUP, TITLE and AUTHOR
                                                                            // both extraData and extraObject go through
                                                                            // toString, so both must be non-null for those
                                                                            // types, and category stays null.
                                                                            switch (type) {
                                                                                case TAGGROUP:
                                                                                case TITLE:
                                                                                case AUTHOR:
                                                                                    view.setupList(
                                                                                            type,
                                                                                            null,
                                                                                            buildViewInfo.extraData
                                                                                                    .toString(),
                                                                                            buildViewInfo.extraObject
                                                                                                    .toString(),
                                                                                            buildViewInfo.author,
                                                                                            null,
                                                                                            buildViewInfo.comparator);
                                                                                    break;
                                                                                // Only this case forwards genre. extraData is cast
                                                                                // to String and used as the category, so it must be
                                                                                // a String or null. refreshList handles this type
                                                                                // apart from the others, through the sequel-result
                                                                                // listener.
                                                                                case NOTIFIED_SEQUEL_CONTENTS:
                                                                                    view.setupList(
                                                                                            type,
                                                                                            (String)buildViewInfo.extraData,
                                                                                            null,
                                                                                            null,
                                                                                            buildViewInfo.author,
                                                                                            buildViewInfo.genre,
                                                                                            buildViewInfo.comparator);
                                                                                    break;
                                                                                // Passes no category, tag group or genre, so
                                                                                // setupList stores a null tagGroupType and
                                                                                // contentsCreator.load gets only the type and
                                                                                // comparator as non-null query inputs. author only
                                                                                // feeds the title text, which setupList writes only
                                                                                // when progressVisible is true.
                                                                                case ALL_SEQUEL_CONTENTS:
                                                                                    view.setupList(
                                                                                                type,
                                                                                                null,
                                                                                                null,
                                                                                                null,
                                                                                                buildViewInfo.author,
                                                                                                null,
                                                                                                buildViewInfo.comparator);
                                                                                    break;
                                                                                // Every other type, for example SEARCH, uses
                                                                                // extraData cast to String as the category; a
                                                                                // non-String extraData would throw
                                                                                // ClassCastException here.
                                                                                default:
                                                                                    view.setupList(
                                                                                            type,
                                                                                            (String)buildViewInfo.extraData,
                                                                                            null,
                                                                                            null,
                                                                                            buildViewInfo.author,
                                                                                            null,
                                                                                            buildViewInfo.comparator);
                                                                                    break;
                                                                            }  // end switch

                                                                            // Runs after setupList, so the first load has
                                                                            // already been requested when the external parent
                                                                            // view is set.
                                                                            view.setExternalParentView(buildViewInfo.parentView);

                                                                            // プログレスとタイトルを表示しない
                                                                            view.progressVisible = false;
                                                                            // 背景レイアウトを非表示にする
                                                                            view.backgroundLayout.setVisibility(View.GONE);

                                                                            return view;
                                                                        }
                                                                    };

    /**
     * StoreContentsListView with title用のViewBuilder
     */
    static final ViewBuilder        contentsListWithTitleBuilder    = new ViewBuilder() {
                                                                        // Returns CONTENTS_LIST_VIEW_WITH_TITLE. Unlike the
                                                                        // other three builders this one never clears
                                                                        // progressVisible, so its default of true lets
                                                                        // setupList fill titleText, and lets refreshList and
                                                                        // contentsObserver toggle the progress bar.
                                                                        @Override
                                                                        public StoreConfig$StoreScreenType getScreenType() {
                                                                            return StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW_WITH_TITLE;
                                                                        }

                                                                        // Same manager and list setup as
                                                                        // contentsListBuilder, but the title is derived in
                                                                        // setupList. For example, a STORE_FRONT tag group
                                                                        // with item "free" becomes the tag_free string once
                                                                        // toUpperCase matches "FREE". backgroundLayout is
                                                                        // left as the layout has it.
                                                                        @Override
                                                                        public StoreScreenBaseView buildView(
                                                                                BuildViewInfo buildViewInfo) {
                                                                            StoreContentsListView view = new StoreContentsListView(
                                                                                    buildViewInfo.context,
                                                                                    StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW_WITH_TITLE);
                                                                            // setManager comes first here too: setupList ends by
                                                                            // calling refreshList, which calls
                                                                            // contentsCreator.load, and contentsCreator is only
                                                                            // created in setManager.
                                                                            view.setManager(
                                                                                    buildViewInfo.downloadManager,
                                                                                    buildViewInfo.fileManager,
                                                                                    buildViewInfo.databaseManager,
                                                                                    buildViewInfo.purchaseContentsManager,
                                                                                    buildViewInfo.downloadServiceManager,
                                                                                    buildViewInfo.taskManager,
                                                                                    buildViewInfo.networkConnection,
                                                                                    buildViewInfo.accountManager,
                                                                                    buildViewInfo.syncManager);

                                                                            // リスト生成をそれぞれの画面にあわせる
                                                                            StoreContentsArrayListCreater$ListCreateType type = buildViewInfo.listCreateType;
                                                                            // Same dispatch as the other builders. With
                                                                            // progressVisible true, the author argument given in
                                                                            // each case becomes the title whenever it is
                                                                            // non-null, ahead of any tag group title.
                                                                            switch (type) {
                                                                                case TAGGROUP:
                                                                                case TITLE:
                                                                                case AUTHOR:
                                                                                    view.setupList(
                                                                                            type,
                                                                                            null,
                                                                                            buildViewInfo.extraData
                                                                                                    .toString(),
                                                                                            buildViewInfo.extraObject
                                                                                                    .toString(),
                                                                                            buildViewInfo.author,
                                                                                            null,
                                                                                            buildViewInfo.comparator);
                                                                                    break;
                                                                                // Because progressVisible stays true on this screen,
                                                                                // refreshList shows the progress bar for this type
                                                                                // just before the sequel listener opens the
                                                                                // service-suspended dialog.
                                                                                case NOTIFIED_SEQUEL_CONTENTS:
                                                                                    view.setupList(
                                                                                            type,
                                                                                            (String)buildViewInfo.extraData,
                                                                                            null,
                                                                                            null,
                                                                                            buildViewInfo.author,
                                                                                            buildViewInfo.genre,
                                                                                            buildViewInfo.comparator);
                                                                                    break;
                                                                                case ALL_SEQUEL_CONTENTS:
                                                                                    view.setupList(
                                                                                            type,
                                                                                            null,
                                                                                            null,
                                                                                            null,
                                                                                            buildViewInfo.author,
                                                                                            null,
                                                                                            buildViewInfo.comparator);
                                                                                    break;
                                                                                default:
                                                                                    view.setupList(
                                                                                            type,
                                                                                            (String)buildViewInfo.extraData,
                                                                                            null,
                                                                                            null,
                                                                                            buildViewInfo.author,
                                                                                            null,
                                                                                            buildViewInfo.comparator);
                                                                                    break;
                                                                            }  // end switch

                                                                            // No progressVisible reset or background hiding
                                                                            // follows, so this screen keeps backgroundLayout as
                                                                            // the layout has it and keeps progressVisible true.
                                                                            view.setExternalParentView(buildViewInfo.parentView);

                                                                            return view;
                                                                        }
                                                                    };

    /** シリーズ作品リストView用のViewBuilder */
    static final ViewBuilder        titleListBuilder                = new ViewBuilder() {
                                                                        // Returns TITLE_LIST_VIEW, for which the constructor
                                                                        // makes headerText visible. The scroll listener that
                                                                        // updates that header is attached by list create
                                                                        // type instead, so the header follows scrolling only
                                                                        // when listCreateType is TITLE or AUTHOR.
                                                                        @Override
                                                                        public StoreConfig$StoreScreenType getScreenType() {
                                                                            return StoreConfig$StoreScreenType.TITLE_LIST_VIEW;
                                                                        }

                                                                        @Override
                                                                        public StoreScreenBaseView buildView(
                                                                                BuildViewInfo buildViewInfo) {
                                                                            // The constructor call comes first; with
                                                                            // TITLE_LIST_VIEW it makes headerText visible before
                                                                            // any list exists.
                                                                            StoreContentsListView view = new StoreContentsListView(
                                                                                    buildViewInfo.context,
                                                                                    StoreConfig$StoreScreenType.TITLE_LIST_VIEW);
                                                                            view.progressVisible = false;
                                                                            view.setManager(
                                                                                    buildViewInfo.downloadManager,
                                                                                    buildViewInfo.fileManager,
                                                                                    buildViewInfo.databaseManager,
                                                                                    buildViewInfo.purchaseContentsManager,
                                                                                    buildViewInfo.downloadServiceManager,
                                                                                    buildViewInfo.taskManager,
                                                                                    buildViewInfo.networkConnection,
                                                                                    buildViewInfo.accountManager,
                                                                                    buildViewInfo.syncManager);

                                                                            // リスト生成をそれぞれの画面にあわせる
                                                                            StoreContentsArrayListCreater$ListCreateType type = buildViewInfo.listCreateType;
                                                                            // For a TITLE list, the adapter created later uses
                                                                            // the title-list row layout and
                                                                            // seriesAuthorListener, so tapping a row opens a
                                                                            // SeriesAuthorListView inside this screen rather
                                                                            // than the detail activity.
                                                                            switch (type) {
                                                                                case TAGGROUP:
                                                                                case TITLE:
                                                                                case AUTHOR:
                                                                                    // toString is called on both extraData and
                                                                                    // extraObject, so a TITLE, AUTHOR or TAGGROUP
                                                                                    // request with either one null throws
                                                                                    // NullPointerException while the view is being
                                                                                    // built.
                                                                                    view.setupList(
                                                                                            type,
                                                                                            null,
                                                                                            buildViewInfo.extraData
                                                                                                    .toString(),
                                                                                            buildViewInfo.extraObject
                                                                                                    .toString(),
                                                                                            buildViewInfo.author,
                                                                                            null,
                                                                                            buildViewInfo.comparator);
                                                                                    break;
                                                                                case NOTIFIED_SEQUEL_CONTENTS:
                                                                                    view.setupList(
                                                                                            type,
                                                                                            (String)buildViewInfo.extraData,
                                                                                            null,
                                                                                            null,
                                                                                            buildViewInfo.author,
                                                                                            buildViewInfo.genre,
                                                                                            buildViewInfo.comparator);
                                                                                    break;
                                                                                case ALL_SEQUEL_CONTENTS:
                                                                                    view.setupList(
                                                                                            type,
                                                                                            null,
                                                                                            null,
                                                                                            null,
                                                                                            buildViewInfo.author,
                                                                                            null,
                                                                                            buildViewInfo.comparator);
                                                                                    break;
                                                                                default:
                                                                                    view.setupList(
                                                                                            type,
                                                                                            (String)buildViewInfo.extraData,
                                                                                            null,
                                                                                            null,
                                                                                            buildViewInfo.author,
                                                                                            null,
                                                                                            buildViewInfo.comparator);
                                                                                    break;
                                                                            }  // end switch

                                                                            view.setExternalParentView(buildViewInfo.parentView);

                                                                            // プログレスとタイトルを表示しない
                                                                            view.progressVisible = false;
                                                                            // 背景レイアウトを非表示にする
                                                                            view.backgroundLayout.setVisibility(View.GONE);

                                                                            return view;
                                                                        }
                                                                    };

    /** 作者リストView用のViewBuilder */
    static final ViewBuilder        authorListBuilder               = new ViewBuilder() {
                                                                        // Returns AUTHOR_LIST_VIEW, which, like
                                                                        // TITLE_LIST_VIEW, makes the constructor show
                                                                        // headerText. Otherwise it builds the same embedded,
                                                                        // title-less list as titleListBuilder.
                                                                        @Override
                                                                        public StoreConfig$StoreScreenType getScreenType() {
                                                                            return StoreConfig$StoreScreenType.AUTHOR_LIST_VIEW;
                                                                        }

                                                                        @Override
                                                                        public StoreScreenBaseView buildView(
                                                                                BuildViewInfo buildViewInfo) {
                                                                            StoreContentsListView view = new StoreContentsListView(
                                                                                    buildViewInfo.context,
                                                                                    StoreConfig$StoreScreenType.AUTHOR_LIST_VIEW);
                                                                            view.progressVisible = false;
                                                                            view.setManager(
                                                                                    buildViewInfo.downloadManager,
                                                                                    buildViewInfo.fileManager,
                                                                                    buildViewInfo.databaseManager,
                                                                                    buildViewInfo.purchaseContentsManager,
                                                                                    buildViewInfo.downloadServiceManager,
                                                                                    buildViewInfo.taskManager,
                                                                                    buildViewInfo.networkConnection,
                                                                                    buildViewInfo.accountManager,
                                                                                    buildViewInfo.syncManager);

                                                                            // リスト生成をそれぞれの画面にあわせる
                                                                            StoreContentsArrayListCreater$ListCreateType type = buildViewInfo.listCreateType;
                                                                            switch (type) {
                                                                                case TAGGROUP:
                                                                                case TITLE:
                                                                                case AUTHOR:
                                                                                    // An AUTHOR list, like TITLE, attaches
                                                                                    // scrollListener and sends row taps to
                                                                                    // seriesAuthorListener when its adapter is first
                                                                                    // created.
                                                                                    view.setupList(
                                                                                            type,
                                                                                            null,
                                                                                            buildViewInfo.extraData
                                                                                                    .toString(),
                                                                                            buildViewInfo.extraObject
                                                                                                    .toString(),
                                                                                            buildViewInfo.author,
                                                                                            null,
                                                                                            buildViewInfo.comparator);
                                                                                    break;
                                                                                case NOTIFIED_SEQUEL_CONTENTS:
                                                                                    view.setupList(
                                                                                            type,
                                                                                            (String)buildViewInfo.extraData,
                                                                                            null,
                                                                                            null,
                                                                                            buildViewInfo.author,
                                                                                            buildViewInfo.genre,
                                                                                            buildViewInfo.comparator);
                                                                                    break;
                                                                                case ALL_SEQUEL_CONTENTS:
                                                                                    view.setupList(
                                                                                            type,
                                                                                            null,
                                                                                            null,
                                                                                            null,
                                                                                            buildViewInfo.author,
                                                                                            null,
                                                                                            buildViewInfo.comparator);
                                                                                    break;
                                                                                default:
                                                                                    view.setupList(
                                                                                            type,
                                                                                            (String)buildViewInfo.extraData,
                                                                                            null,
                                                                                            null,
                                                                                            buildViewInfo.author,
                                                                                            null,
                                                                                            buildViewInfo.comparator);
                                                                                    break;
                                                                            }  // end switch

                                                                            view.setExternalParentView(buildViewInfo.parentView);

                                                                            // プログレスとタイトルを表示しない
                                                                            view.progressVisible = false;
                                                                            // 背景レイアウトを非表示にする
                                                                            view.backgroundLayout.setVisibility(View.GONE);

                                                                            return view;
                                                                        }
                                                                    };

    /** レイアウトインフレータ */
    private LayoutInflater               inflater;
    /** この画面のルートレイアウト */
    private ViewGroup                    contentView;
    /** コンテンツ一覧表示用のリストビューをラップしたフレームレイアウト */
    FrameLayout                          listContainer;
    /** コンテンツのリスト情報を表示するリストビュー */
    StoreListView                   listView;
    /** スクロール位置の項目タイトルを表示するヘッダービュー */
    TextView                        headerText;
    /** リストのタイトルを表示するテキストビュー */
    private TextView                titleText;

    /** リスト表示の際に使用されるAdapter */
    StoreListViewAdapter            adapter;

    /** コンテンツリスト生成オブジェクト */
    StoreContentsArrayListCreater   contentsCreator;

    /** 表示対象のコンテンツリスト*/
    List<StoreListViewAdapter$ContentIdWithIndex>        contentItems;

    /** プログレスバーとタイトルを表示するかどうかのフラグ */
    boolean                         progressVisible                 = true;

    /** ハンドラーオブジェクト */
    final Handler                   handler                         = new Handler();
    /** リスト表示の変化を通知するオブザーバブル */
    final DataSetObservable         dataSetObservable               = new DataSetObservable();
    /** コンテンツリストのListView表示に利用するプログレスバー */
    private ProgressBar                  progressBar;
    /** 背景を張るためさらにラップ */
    BackGroundDecoratedFrameLayout backgroundLayout;

    /** コンテンツ一覧で選択した項目の詳細を表示するView */
    private ContentsDetailView           contentsDetailView;
    /** シリーズ作品一覧を表示するView */
    SeriesAuthorListView seriesAuthorListView;

    /** リスト表示の種類 */
    StoreContentsArrayListCreater$ListCreateType                       listCreateType;
    /** リスト表示に絞り込みたい対象を特定するためのデータ文字列 */
    String                          extraData;
    /** リスト表示に絞り込みたい対象を特定するためのタググループタイプ */
    SLIM_CONFIG$TagGroupType                    tagGroupType;
    /** リスト表示に絞り込みたい対象を特定するためのデータ文字列(タググループアイテム) */
    String                          extraObject;
    /** リスト表示に絞り込みたい対象を特定するためのデータ文字列(ジャンル) */
    private String                        genre;
    /** リスト表示で使いたいソート方法 */
    Comparator<MGOnlineContentsListItem> comparator;

    /** リスト更新の通知を受け取るリスナー */
    private final StoreCommon$NotifyUpdateListListener notifyUpdateListener = new StoreCommon$NotifyUpdateListListener() {
        // Both update notifications only redraw the existing adapter rows through scheduleRefresh;
        // only onRefreshRequested rebuilds the list itself.
        @Override
        public void onListRefreshed() {
            scheduleRefresh();
        }

        @Override
        public void onItemUpdated() {
            scheduleRefresh();
        }

        // Before a viewer starts, the download service observer is registered again; onErrorShown
        // below does the reverse.
        @Override
        public void onViewerStarting() {
            registerServiceObserver();
        }

        // Reports the detached flag, so the notifier can tell that this view has left its window;
        // onAttachedToWindow clears the flag and onDetachedFromWindow sets it.
        @Override
        public boolean isInactive() {
            return detached;
        }

        @Override
        public void onErrorShown() {
            unregisterServiceObserver();
        }

        // A full rebuild on the calling thread. refreshList may show the progress bar and asks
        // contentsCreator to load again, so it relies on contentsCreator being non-null, which
        // holds from setManager until detach.
        @Override
        public void onRefreshRequested() {
            refreshList();
        }
    };

    /** 直接コンテンツのリスト変化を受け取るためのオブザーバ (コンテンツのリスト変更を通知) */
    private final Observer contentsObserver = new Observer() {
        // purchaseContentsManager calls this for each notification. obj is cast to
        // ObserverNotificationInfo, so another payload type would throw ClassCastException.
        // Notifications of any type other than CONTENTS_LIST_RECEIVED_OBSERVER are ignored, and so
        // is everything after detach.
        @Override
        public void update(final Observable arg0, final Object obj) {
            if (!detached) {
                final ObserverNotificationInfo result = (ObserverNotificationInfo)obj;
                if (result.observerType == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
                    // コンテンツリストに変更があったことを通知された場合のみ表示更新
                    if (result.contentsListReceivedInfo.isCancelled || result.contentsListReceivedInfo.isFinished) {
                        // モード3で表示中のリストがある場合は再構築せず表示更新のみ行う
                        if (result.contentsListReceivedInfo.resultCode == 3 && null != contentItems && !contentItems.isEmpty()) {
                            // Example: a finished or cancelled notification with resultCode 3
                            // while 20 rows are shown only redraws those rows. The same
                            // notification with contentItems null or empty, or with any other
                            // result code, rebuilds through refreshList.
                            scheduleRefresh();
                        } else {
                            // A rebuild only requests a new load; the rows are replaced later,
                            // when contentsListCreatedListener receives the result.
                            refreshList();
                        }
                    }
                    // プログレスバーの表示有効フラグがたっている場合のみ表示/非表示を切り替え
                    if (progressVisible) {
                        // This toggle runs for every notification of this type, even when neither
                        // flag is set: isFinished hides the bar, and anything not finished,
                        // including cancelled-but-unfinished, shows it.
                        if (result.contentsListReceivedInfo.isFinished) {
                            setProgressVisibility(View.GONE);
                        } else if (!result.contentsListReceivedInfo.isFinished) {
                            setProgressVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    };

    /** コンテンツリスト生成が完了したことを通知されるリスナー */
    final StoreActivity$ContentsListCreatedListener contentsListCreatedListener = new StoreActivity$ContentsListCreatedListener() {
        /**
         * 新しいリストをアダプタに設定して、表示を更新する。
         */
        @Override
        public void onContentsListCreated(final StoreContentsArrayListCreater$ListCreateType type, final List<StoreListViewAdapter$ContentIdWithIndex> list) {
            // Results that arrive after detach are dropped, either through the flag or because
            // contentsCreator has been set to null. Otherwise contentsCreator.cancel() is called
            // once the result is in hand, before the rows are applied.
            if (detached || null == contentsCreator) {
                // すでにこのViewがデタッチされている場合は何もせずにreturnする
                return;
            }
            contentsCreator.cancel();

            // The swap is posted to handler, whose Looper is the one of the thread that
            // constructed this view, so view changes happen on that thread. detached is checked
            // again because the view can be detached between posting and running.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (detached) {
                        // すでにこのviewが破棄されていたら何もせずにreturn
                        return;
                    }
                    // The swap runs inside MGPurchaseContentsManager.runOnContentsList. The runner
                    // ignores the list it is handed and uses the list delivered to
                    // onContentsListCreated, returning -1 if listView is gone and 0 once the views
                    // are back in place.
                    MGPurchaseContentsManager.runOnContentsList(new MGContentsManager$ContentsListOperationRunner() {
                        @Override
                        public int runOnList(final List<MGOnlineContentsListItem> dummyContentsList) {

                            int result = -1;

                            // contentItems is replaced before the listView check, so
                            // shouldObserveDownloadService, hasInnerBackStack and the resultCode 3
                            // check in contentsObserver all see the new rows even when nothing can
                            // be shown.
                            contentItems = list;

                            // リストのレイアウトがされていない場合は何もせず失敗を返して終了する
                            if (null == listView) {
                                return result;
                            }
                            // listView and headerText are taken out of their current parent and
                            // re-added to listContainer below, with headerText added last, so the
                            // FrameLayout draws it above the list.
                            final ViewGroup container = (ViewGroup)listView.getParent();
                            if (null != container) {
                                // 一度レイアウトから外して再構築
                                container.removeView(listView);
                                container.removeView(headerText);
                            }
                            // An empty result sets up or changes no adapter. Unless a contents
                            // list update is still busy, listView shows a text message instead;
                            // while busy nothing is shown here, and the progress bar may stay
                            // visible below.
                            if (contentItems.isEmpty()) {
                                // リストが空の場合は、メッセージを表示する
                                if (!purchaseContentsManager.isContentsListUpdateBusy()) {
                                    int messageId;
                                    // リスト生成又は更新がビジー状態でない場合のみ空メッセージを出す
                                    if (listCreateType == StoreContentsArrayListCreater$ListCreateType.TAGGROUP) {
                                        // Example: an empty TAGGROUP list shows the tag message
                                        // when networkConnection.contentsReady is true and the
                                        // network message when it is false. Every other list type
                                        // shows the common message.
                                        messageId = (networkConnection.contentsReady ? R.string.storecontentslist_nocontent_text_tag
                                                : R.string.storecontentslist_nocontent_text_network);
                                    } else {
                                        messageId = R.string.storecontentslist_nocontent_text_common;
                                    }
                                    StoreUtils.setupTextListView(context, listView,
                                            context.getString(messageId));
                                }
                            } else {
                                // リストアイテムの区切り線設定
                                listView
                                        .setDividerHeight(context.getResources().getDimensionPixelSize(R.dimen.storecontentslistview_contentslistview_dividerheight));
                                listView.setEnabled(true);
                                // ヘッダーを一番手前に移動させる
                                headerText.bringToFront();
                                // 透過設定
                                headerText.getBackground().setAlpha(
                                        context.getResources().getInteger(R.integer.storecontentslistview_headerAlpha));

                                // The adapter is created once, on the first non-empty result, and
                                // its row layout and tap listener are fixed then from the type
                                // argument. Later results reuse it through updateContents,
                                // whatever their type.
                                if (null == adapter) {
                                    StoreListViewAdapter$OnListSelectedListener listener = null;
                                    // タイトルリスト、作者リストの場合はシリーズ作品リストへ遷移させる
                                    if (type == StoreContentsArrayListCreater$ListCreateType.TITLE || type == StoreContentsArrayListCreater$ListCreateType.AUTHOR) {
                                        adapter = new StoreListViewAdapter(context,
                                                R.layout.storetitlelistview_list_item_contents_list, contentItems,
                                                fileManager, purchaseContentsManager, syncManager);
                                        listener = seriesAuthorListener;
                                    } else {
                                        adapter = new StoreListViewAdapter(context, R.layout.storecontentslistview_list_item,
                                                contentItems, fileManager, purchaseContentsManager, syncManager);
                                        listener = detailListener;
                                    }
                                    listView.setAdapter(adapter);
                                    // scrollListener, which keeps headerText matching the top
                                    // visible row, is attached only for TITLE and AUTHOR lists, so
                                    // other lists never change the header text.
                                    if (type == StoreContentsArrayListCreater$ListCreateType.TITLE || type == StoreContentsArrayListCreater$ListCreateType.AUTHOR) {
                                        listView.setStoreListViewOnScrollListener(scrollListener);
                                    }
                                    adapter.listSelectedListener = listener;

                                    // 価格ボタンのリスナを登録
                                    adapter.priceButtonClickedListener = storeCommon.priceListener;
                                    // Both button listeners are read from storeCommon, which
                                    // onDetachedFromWindow sets to null only after setting
                                    // detached; the detached checks above keep this code from
                                    // running after that.
                                    adapter.lookInsideButtonClickedListener = storeCommon.lookInsideListener;
                                } else {
                                    // The existing adapter is set on listView again and given the
                                    // new rows through updateContents, so its listeners and row
                                    // layout carry over from the first result.
                                    listView.setAdapter(adapter);
                                    adapter.updateContents(contentItems);
                                }

                                // Serviceへのプロキシ作成、ダウンロードリスナ設定
                                registerServiceObserver();

                                // 現在の表示オブジェクトに対応した形でviewの変化を通知
                                dataSetObservable.notifyChanged();

                            }
                            // listView goes back into listContainer for both empty and non-empty
                            // results, so an empty list still shows its message. headerText is
                            // re-added only for a non-empty list, so the header vanishes when the
                            // list becomes empty.
                            listContainer.addView(listView);

                            if (!contentItems.isEmpty()) {
                                // 上部にはり出すヘッダーテキスト
                                listContainer.addView(headerText);
                            }
                            // The bar is hidden unless an update is busy and
                            // MGConnectionManager.isEnabled() is false, whatever progressVisible
                            // is. For example, a busy update with the connection manager disabled
                            // keeps the bar visible until contentsObserver sees isFinished.
                            if (!purchaseContentsManager.isContentsListUpdateBusy()
                                    || MGConnectionManager.isEnabled()) {
                                // プログレス非表示
                                setProgressVisibility(View.GONE);
                            }
                            result = 0;
                            return result;
                        }
                    });  // runOnContentsList
                }
            }); // hander.post
        }
    };

    /**
     * コンストラクタ
     *
     * @param context
     *            コンテキスト
     * @param screenType
     *            画面種別
     */
    StoreContentsListView(final Context context, final StoreConfig$StoreScreenType screenType) {
        // Only inflates the layout and keeps references to its views. No managers, creator or list
        // exist until a builder calls setManager and then setupList. The layout is inflated with
        // no parent, and its root is attached with addView at the end.
        super(context);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = (ViewGroup)inflater.inflate(R.layout.storecontentslistview, null);
        headerText = (TextView)contentView.findViewById(R.id.storecontentslistview_headertext);
        // Only the title and author list screens make headerText visible here; every other screen
        // type keeps the visibility the layout sets.
        if (screenType == StoreConfig$StoreScreenType.TITLE_LIST_VIEW || screenType == StoreConfig$StoreScreenType.AUTHOR_LIST_VIEW) {
            headerText.setVisibility(View.VISIBLE);
        }

        backgroundLayout = (BackGroundDecoratedFrameLayout)contentView.findViewById(R.id.storecontentslistview_mainlayout);
        titleText = (TextView)contentView.findViewById(R.id.storecontentslistview_titletext);
        progressBar = (ProgressBar)contentView.findViewById(R.id.storecontentslistview_progressbar);

        listContainer = (FrameLayout)contentView.findViewById(R.id.storecontentslistview_container);
        listView = (StoreListView)contentView.findViewById(R.id.storecontentslistview_contentslistview);
        // Enables the fast-scroll thumb on the list; scrolling by either means reports the top row
        // to scrollListener when one is attached.
        listView.setFastScrollEnabled(true);

        addView(contentView);
    }

    /**
     * プログレスバーの表示状態を設定する。
     *
     * @param visibility
     *            表示状態。
     */
    private void setProgressVisibility(final int visibility) {
        // Callers decide for themselves whether the bar may change: refreshList and
        // contentsObserver check progressVisible first, but the list-created runner hides the bar
        // without checking it.
        if (null != progressBar) {
            progressBar.setVisibility(visibility);
        }
    }

    /**
     * 表示内容を設定し更新する
     *
     * @param type
     *            リスト構築タイプ。
     * @param category
     *            表示グループ名。
     * @param tagGroupString
     *            タググループ文字列
     * @param tagGroupObject
     *            タググループアイテム文字列
     * @param author
     *            作者データ。
     * @param genre
     *            ジャンル。
     * @param comparator
     *            ソート方法。
     */
    final void setupList(final StoreContentsArrayListCreater$ListCreateType type, final String category, final String tagGroupString,
            final String tagGroupObject, final String author, final String genre,
            final Comparator<MGOnlineContentsListItem> comparator) {
        // Maps STORE_FRONT tag group item names, compared after toUpperCase, to title strings; an
        // item missing from the list leaves the title unchanged.
        final List<Pair<String, Integer>> tagGroupMap = Arrays.asList(Pair.create("NEW",
                R.string.tag_new), Pair.create("FEATURED", R.string.tag_featured), Pair
                .create("FREE", R.string.tag_free), Pair.create(
                "POPULAR", R.string.tag_popular));

        // Maps content types to category title strings. The match uses ==, so
        // ContentsType.fromName must return the same constant objects listed here; an unmatched
        // type leaves the title unchanged.
        final List<Pair<ContentsType, Integer>> contentTypeMap = Arrays.asList(Pair.create(ContentsType.bunko,
                R.string.storecontentslist_category_sf), Pair.create(ContentsType.comic,
                R.string.storecontentslist_category_comic), Pair.create(ContentsType.magazine,
                R.string.storecontentslist_category_magagine), Pair.create(ContentsType.novel,
                R.string.storecontentslist_category_novel), Pair.create(ContentsType.sound,
                R.string.storecontentslist_category_sound), Pair.create(ContentsType.video,
                R.string.storecontentslist_category_movie), Pair.create(ContentsType.wallpaper,
                R.string.storecontentslist_category_wallpaper));

        // カテゴリーをタイトルに表示したい
        if (progressVisible) {
            // The title is chosen only when progressVisible is true. A non-null author wins;
            // SEARCH leaves the title as it is; otherwise the tag group string decides how
            // tagGroupObject becomes text.
            if (null != author) {
                titleText.setText(author);
            } else if (type == StoreContentsArrayListCreater$ListCreateType.SEARCH) {
                // 検索の場合はタイトルを設定しない
            } else {
                final SLIM_CONFIG$TagGroupType tagGroupType = SLIM_CONFIG$TagGroupType.fromName(tagGroupString);
                if (tagGroupType == SLIM_CONFIG$TagGroupType.STORE_FRONT) {
                    for (final Pair<String, Integer> pair : tagGroupMap) {
                        // tagGroupObject is upper-cased before matching, so it must not be null
                        // for a STORE_FRONT tag group. For example, "Popular" matches "POPULAR"
                        // and shows tag_popular.
                        if (pair.first.equals(tagGroupObject.toUpperCase())) {
                            titleText.setText(context.getString(pair.second));
                            break;
                        }
                    }
                } else if (tagGroupType == SLIM_CONFIG$TagGroupType.CONTENT_TYPE) {
                    final MGOnlineContentsListItem.ContentsType contentsType = MGOnlineContentsListItem
                            .ContentsType.fromName(tagGroupObject);
                    for (final Pair<ContentsType, Integer> pair : contentTypeMap) {
                        if (pair.first == contentsType) {
                            titleText.setText(context.getString(pair.second));
                            break;
                        }
                    }
                } else if (tagGroupType == SLIM_CONFIG$TagGroupType.SEARCH_LIST_ITEMS) {
                    // For search list items the title is the value that SearchView$TagSearchItem
                    // yields for tagGroupObject, shown as it is rather than through a string
                    // resource.
                    final SearchView$TagSearchItem tagGroupSearchItem = new SearchView$TagSearchItem(tagGroupObject);
                    // カテゴリ名が設定されていない(-1)ものはタイトルを表示しない
                    if (!tagGroupSearchItem.value.equals("-1")) {
                        titleText.setText(tagGroupSearchItem.value);
                    }
                }
            }
        }

        // The tag group type is worked out again outside the progressVisible block, so it is
        // stored for title-less lists too. A null tagGroupString gives null here instead of being
        // passed to fromName.
        final SLIM_CONFIG$TagGroupType tagGroupType = (null != tagGroupString) ? SLIM_CONFIG$TagGroupType.fromName(tagGroupString) : null;
        // 次回用に内部データ保持
        listCreateType = type;
        // refreshList reads listCreateType, extraData, tagGroupType, extraObject and comparator
        // from these fields, so each later rebuild, from contentsObserver or onRefreshRequested,
        // repeats the same query. author is used only for the title and is not kept.
        extraData = category;
        this.tagGroupType = tagGroupType;
        extraObject = tagGroupObject;
        this.genre = genre;
        this.comparator = comparator;
        // リスト更新開始
        refreshList();
    }

    /**
     * リスト再構築。
     */
    final void refreshList() {
        // Needs contentsCreator, so it can only run between setManager and onDetachedFromWindow.
        // The bar shown here is hidden later by the list-created runner or by contentsObserver.
        if (progressVisible) {
            setProgressVisibility(View.VISIBLE);
        }
        // Every type except NOTIFIED_SEQUEL_CONTENTS loads at once with a null sequel id list, and
        // its result arrives through contentsListCreatedListener.
        if (listCreateType != StoreContentsArrayListCreater$ListCreateType.NOTIFIED_SEQUEL_CONTENTS) {
            // そのまま再度生成依頼(非同期)
            contentsCreator.load(listCreateType, extraData, tagGroupType, extraObject, null, comparator,
                    contentsListCreatedListener);
        } else {
            final MGTaskManager$GetSequelContentsListListener listener = new MGTaskManager$GetSequelContentsListListener() {
                @Override
                public void onSequelResult(final int status, final ArrayList<String> sequelIdList) {
                    // Uses the same detach guard as the list-created listener, because this
                    // callback could otherwise act on a view that is gone.
                    if (detached || null == contentsCreator) {
                        // すでにこのViewがデタッチされている場合は何もせずにreturnする
                        return;
                    }
                    // Any non-zero status opens the service-suspended dialog. Only a status of 0
                    // passes sequelIdList on to contentsCreator.load together with the stored
                    // query fields.
                    if (status != 0) {
                        // エラー時はダイアログを表示し、閉じたら前の画面に戻る
                        final Context context = getContext();
                        MGDialogManager.showSingleButtonAlertDialog(context,
                                context.getString(R.string.title_service_suspending),
                                context.getString(R.string.msg_service_suspending),
                                new MGDialogManager$SingleBtnAlertDlgListenerWithCancel() {
                                    @Override
                                    public void onConfirm() {
                                        // Leaving is done by sending a Back key press, down then
                                        // up, to the root view, so the enclosing screen handles it
                                        // as a Back press; cancelling the dialog does the same
                                        // through onConfirm.
                                        final View parent = getRootView();
                                        parent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                                        parent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                                    }

                                    @Override
                                    public void onCancel() {
                                        onConfirm();
                                    }
                                });
                    } else {
                        // 成功時はここでリスト生成実施
                        contentsCreator.load(listCreateType, extraData, tagGroupType, extraObject, sequelIdList,
                                comparator, contentsListCreatedListener);
                    }
                }
            };
            // For NOTIFIED_SEQUEL_CONTENTS no sequel request is made. A warning is logged and the
            // listener is called at once with status -7 and a null list, which takes the
            // error-dialog branch above unless the view is already detached.
            Log.w("PUBLIS", "MGPurchaseContentsManager:requestContentsListBySequelId error end. sequel recommend is not available!");
            // 続編おすすめは利用できないため、直にエラー結果を返す
            listener.onSequelResult(-7, null);
        }
    }

    /**
     * アダプタに表示内容の更新を通知する。
     */
    final void scheduleRefresh() {
        // The post defers notifyDataSetChanged to the handler's thread, so a redraw can be
        // requested from any thread. It does nothing while no adapter exists, that is, before the
        // first non-empty result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     *  Adapterのローディングを再開する。
     */
    private void resumeAdapterLoading() {
        // adapter is null until the first non-empty list has been shown, so visibility changes
        // before that have no effect on loading.
        if (null != adapter) {
            adapter.onShow();
        }
    }

    /**
     * Adapterのローディングを一時停止する。
     */
    final void pauseAdapterLoading() {
        // Called when this view or its window stops being visible, and after a series child view
        // is added on top; the next change to VISIBLE calls resumeAdapterLoading.
        if (null != adapter) {
            adapter.onHide();
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see com.talbeza.android.sh_bleach.store.StoreScreenBaseView#onResumeView()
     */
    @Override
    public final void onResumeView() {
        // When isTopChildActive() is true, only the child views are resumed and list loading is
        // left as it is. Otherwise list image loading resumes and both child views, if present,
        // are paused.
        if (isTopChildActive()) {
            if (null != contentsDetailView) {
                contentsDetailView.onResumeView();
            }
            if (null != seriesAuthorListView) {
                seriesAuthorListView.onResumeView();
            }
        } else {
            if (null != listView) {
                // リストの画像読み込みを再開する
                listView.resumeLoading();
            }
            if (null != contentsDetailView) {
                contentsDetailView.onPauseView();
            }
            if (null != seriesAuthorListView) {
                seriesAuthorListView.onPauseView();
            }
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see com.talbeza.android.sh_bleach.store.StoreScreenBaseView#onPauseView()
     */
    @Override
    public final void onPauseView() {
    }

    /*
     * (非 Javadoc)
     *
     * @see com.talbeza.android.sh_bleach.store.StoreScreenBaseView#onStopView()
     */
    @Override
    public final void onStopView() {

        // リストを表示している画像読み込みを停止する。
        if (null != listView) {
            // Stops list image loading and forwards the stop to whichever child views exist;
            // onResumeView starts the list loading again.
            listView.pauseLoading();
        }
        if (null != contentsDetailView) {
            contentsDetailView.onStopView();
        }
        if (null != seriesAuthorListView) {
            seriesAuthorListView.onStopView();
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see com.talbeza.android.sh_bleach.store.StoreScreenBaseUseDownloadView#shouldObserveDownloadService()
     */
    @Override
    protected final boolean shouldObserveDownloadService() {
        // Uses the rows of the latest list result, or null before the first one arrives, so the
        // answer can change each time contentsListCreatedListener applies a new list.
        return StoreUtils.needsDownloadObserver(contentItems);
    }

    /*
     * (非 Javadoc)
     *
     * @see com.talbeza.android.sh_bleach.store.StoreScreenBaseUseDownloadView#hasInnerBackStack()
     */
    @Override
    protected final boolean hasInnerBackStack() {
        // Like shouldObserveDownloadService, this is computed from the latest rows each time, so
        // it follows the current list rather than a cached value.
        return StoreUtils.hasInnerBackStack(contentItems);
    }

    /*
     * (非 Javadoc)
     *
     * @see com.talbeza.android.sh_bleach.store.StoreScreenBaseUseDownloadView#popInnerView()
     */
    @Override
    protected final void popInnerView() {
        // 選択状態をクリアして表示を更新する
        StoreUtils.setCurrentItem(null);
        // After the current item is cleared, rows are redrawn on the handler so none of them is
        // still drawn with the old selection.
        scheduleRefresh();
    }

    /*
     * (非 Javadoc)
     *
     * @see android.view.View#onAttachedToWindow()
     */
    @Override
    public void onAttachedToWindow() {
        // 破棄フラグを初期化
        detached = false;
        // detached is reset before super so that callbacks arriving after reattachment are no
        // longer skipped. The references cleared on detach, such as listView and contentsCreator,
        // are not restored here.
        super.onAttachedToWindow();
    }

    /*
     * (非 Javadoc)
     *
     * @see android.view.View#onDetachedFromWindow()
     */
    @Override
    public void onDetachedFromWindow() {
        // 破棄フラグを立てる
        detached = true;

        // 外からの更新通知を受け取らないようにリスナーを外す
        if (null != storeCommon) {
            // detached is set first, so posted runnables and observer calls that run later return
            // early. The notifier's listener is removed before storeCommon itself is dropped.
            storeCommon.updateListener = null;
            storeCommon = null;
        }

        // Cancelling and nulling contentsCreator also makes onContentsListCreated and
        // onSequelResult return early through their null checks.
        if (null != contentsCreator) {
            // コンテンツリスト生成を中止する
            contentsCreator.cancel();
            contentsCreator = null;
        }

        // この画面のViewにかかわるリソースを解放しておく
        if (null != contentsDetailView) {
            // Child views have their images released and are forgotten, so onResumeView and
            // onStopView no longer forward to them.
            ImageViewUtil.releaseImages(contentsDetailView);
            contentsDetailView = null;
        }
        if (null != seriesAuthorListView) {
            ImageViewUtil.releaseImages(seriesAuthorListView);
            seriesAuthorListView = null;
        }
        if (null != purchaseContentsManager) {
            // After this, purchaseContentsManager no longer holds or notifies contentsObserver, so
            // this view receives no further list notifications from it.
            purchaseContentsManager.deleteObserver(contentsObserver);
        }
        if (null != listView) {
            // listView is paused and set to null, so a list result still in flight makes the
            // runner return -1 instead of adding views.
            listView.pauseLoading();
            listView = null;
        }

        super.onDetachedFromWindow();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onWindowVisibilityChanged(int)
     */
    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        // Window visibility and setVisibility follow one rule: VISIBLE resumes adapter loading and
        // redraws the rows, while INVISIBLE and GONE pause loading.
        super.onWindowVisibilityChanged(visibility);

        if (visibility == View.VISIBLE) {
            resumeAdapterLoading();
            scheduleRefresh();
        } else {
            pauseAdapterLoading();
        }
    }

    @Override
    public void setManager(final MGDownloadManager downloadManagerVal, final MGFileManager fileManagerVal,
            final MGDatabaseManager databaseManagerVal,
            final MGPurchaseContentsManager purchaseContentsManagerVal,
            final MGDownloadServiceManager downloadServiceManagerVal, final MGTaskManager taskManagerVal,
            final NetworkConnection networksConnectionVal, final MGAccountManager accountManagerVal,
            final SyncManager syncManagerVal) {
        // Must run before setupList. The base class stores the managers first; the lines below
        // then use purchaseContentsManager and storeCommon.
        super.setManager(downloadManagerVal, fileManagerVal, databaseManagerVal, purchaseContentsManagerVal,
                downloadServiceManagerVal, taskManagerVal, networksConnectionVal, accountManagerVal, syncManagerVal);

        // From here on, contentsObserver receives purchaseContentsManager's notifications until
        // onDetachedFromWindow removes it.
        purchaseContentsManager.addObserver(contentsObserver);

        // A new StoreContentsArrayListCreater bound to the same purchaseContentsManager;
        // refreshList and both result listeners depend on it being non-null.
        contentsCreator = new StoreContentsArrayListCreater(purchaseContentsManager, context);
        // With notifyUpdateListener installed, storeCommon can trigger redraws, rebuilds and
        // service observer changes here; onDetachedFromWindow clears it again.
        storeCommon.updateListener = notifyUpdateListener;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#setVisibility(int)
     */
    @Override
    public void setVisibility(final int visibility) {
        // Same rule as onWindowVisibilityChanged, applied when this view's own visibility is set
        // rather than its window's.
        super.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            resumeAdapterLoading();
            scheduleRefresh();
        } else {
            pauseAdapterLoading();
        }
    }

    /**
     * コンテンツリスト用ListViewをスクロールさせた際に発生するイベントを拾う。
     */
    final StoreListView$StoreListOnScrollListener scrollListener = new StoreListView$StoreListOnScrollListener() {
        @Override
        public void onScroll(final int currentTop) {
            // The row at currentTop supplies indexName, which becomes the header text. setText is
            // called only when the current header text does not equal that name, so scrolling
            // within rows that share one index name leaves the header as it is.
            if (null != adapter) {
                final String currentTitle = adapter.getContentIdWithIndex(currentTop).indexName;

                if (null == headerText.getText()) {
                    // 表示内容をコンテンツ一覧の先頭の項目名にセットする。
                    headerText.setText(currentTitle);
                } else if (null != headerText.getText()) {
                    // 表示内容が同じでない場合のみ、表示内容を変更させる。
                    if (!currentTitle.equals(headerText.getText())) {
                        headerText.setText(currentTitle);
                    }
                }
            }
        }
    };

    /** リスト選択時の画面遷移リスナ */
    final StoreListViewAdapter$OnListSelectedListener detailListener = new StoreListViewAdapter$OnListSelectedListener() {
        /*
         * 各コンテンツの詳細画面に遷移
         */
        @Override
        public void onListSelected(final MGOnlineContentsListItem item) {
            // Opens the detail screen as a separate activity, passing the row's contentsId under
            // the extra key "contentId"; nothing is pushed onto this view's own child stack.
            final Intent intent = new Intent(context, ContentsDetailActivity.class);
            intent.putExtra("contentId", item.contentsId);
            intent.setAction(Intent.ACTION_VIEW);
            context.startActivity(intent);
        }
    };

    /** リスト選択時の画面遷移リスナ */
    final StoreListViewAdapter$OnListSelectedListener seriesAuthorListener = new StoreListViewAdapter$OnListSelectedListener() {
        /*
         * シリーズ作品リストへ遷移
         */
        @Override
        public void onListSelected(final MGOnlineContentsListItem item) {
            // 子画面のViewを作成
            final BuildViewInfo buildViewInfo = new BuildViewInfo(context, downloadManager, fileManager,
                    databaseManager, purchaseContentsManager, downloadServiceManager, taskManager, networkConnection,
                    accountManager, syncManager);
            // sequelType is fixed to SERIES_AUTHOR_CONTENTS_LIST_VIEW, so the middle branch runs
            // and the child receives the tapped item with ListType.SERIES_LIST.
            final StoreConfig$StoreScreenType sequelType = StoreConfig$StoreScreenType.SERIES_AUTHOR_CONTENTS_LIST_VIEW;
            if (sequelType == StoreConfig$StoreScreenType.CONTENTS_DETAIL_VIEW) {
                buildViewInfo.label = item.contentsId;
            } else if (sequelType == StoreConfig$StoreScreenType.SERIES_AUTHOR_CONTENTS_LIST_VIEW) {
                buildViewInfo.contentsItem = item;
                buildViewInfo.listType = ListType.SERIES_LIST;
            } else {
                buildViewInfo.title = (String)(Object)item;
                buildViewInfo.newsPvListType = null;
            }
            // The child is kept in seriesAuthorListView so lifecycle calls and detach cleanup
            // reach it. The cast requires StoreViewBuilder to build a SeriesAuthorListView for
            // this screen type.
            seriesAuthorListView = (SeriesAuthorListView)StoreViewBuilder.getInstance().createView(sequelType,
                    buildViewInfo);
            // This list's image loading is paused only when addChildView reports that the child
            // was added; otherwise the list keeps loading as before.
            if (addChildView(seriesAuthorListView)) {
                pauseAdapterLoading();
            }
        }
    };
}
