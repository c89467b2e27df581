/*
 * Singleton factory that maps store screen types to view builders. The builder list is filled
 * once, when the single instance is created, from StoreConfig.viewBuilders. createView returns the
 * result of the first builder whose screen type matches the request, or null when none matches.
 * BuildViewInfo carries the context, the managers and optional per-screen settings that a builder
 * reads.
 */
package com.talbeza.android.sh_bleach.store;

import android.content.Context;

import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.news.NewsPvListView;
import com.talbeza.android.sh_bleach.sync.SyncManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class StoreViewBuilder {

    /** ViewBuilderのインスタンス */
    private static final StoreViewBuilder instance = new StoreViewBuilder();

    /**
     * Order follows StoreConfig.viewBuilders; since the first match wins, a later builder for the
     * same screen type is never used.
     */
    private final ArrayList<ViewBuilder> viewBuilders = new ArrayList<ViewBuilder>();

    /** 非公開のコンストラクタ。{@link #getInstance}経由での {@link StoreViewBuilder インスタンス} 取得を強制します。 */
    private StoreViewBuilder() {
        /*
         * インスタンスの登録。 
         */
        viewBuilders.addAll(Arrays.asList(StoreConfig.viewBuilders));
    }

    /**
     * {@link StoreViewBuilder インスタンス}を取得する。
     */
    public static StoreViewBuilder getInstance() {
        // Always the same instance, created when the class is initialized.
        return instance;
    }

    /*
     * 指定したスクリーンタイプに対応したViewを作る。
     */
    public final StoreScreenBaseView createView(final StoreConfig$StoreScreenType screenType, final BuildViewInfo info) {

        // Stays null when no builder matches, so callers must handle a null view.
        StoreScreenBaseView result = null;

        for (ViewBuilder builder : viewBuilders) {
            // Screen types are compared with ==, by reference.
            if (builder.getScreenType() == screenType) {
                result = builder.buildView(info);
                break;
            }
        }

        return result;
    }

    /**
     * Each implementation answers for one screen type and builds the view from the supplied
     * parameters.
     */
    public interface ViewBuilder {

        public StoreConfig$StoreScreenType getScreenType();

        public StoreScreenBaseView buildView(BuildViewInfo info);
    }

    /**
     * StoreScreenBaseViewの生成に必要なパラメータを保持するためのクラス。
     */
    public static class BuildViewInfo {

        public final Context context;

        public final MGDownloadManager downloadManager;

        public final MGFileManager fileManager;

        public final MGDatabaseManager databaseManager;

        public final MGPurchaseContentsManager purchaseContentsManager;

        public final MGDownloadServiceManager downloadServiceManager;

        public final MGTaskManager taskManager;

        public final NetworkConnection networkConnection;

        public final MGAccountManager accountManager;

        public final SyncManager syncManager;

        //***** ***** ***** ***** 利用側で呼び出す場合の設定値。 ***** ***** ***** ***** 
        /** StoreScreenBaseViewでタイトル文言が必要な場合に、設定する */
        public String title;

        /** StoreScreenBaseViewでサブタイトル文言が必要な場合に、設定する */
        public String subtitle;

        public String label;

        public String author;

        public String genre;

        public Comparator<MGOnlineContentsListItem> comparator;

        public StoreScreenBaseView parentView;

        /**
         * Fields without public can be set only from within the store package.
         */
        String searchText;

        SeriesAuthorListView.ListType listType;

        SeriesAuthorListView.SearchWay searchWay;

        MGOnlineContentsListItem contentsItem;

        public NewsPvListView.NewsPvListType newsPvListType;

        public StoreContentsArrayListCreater$ListCreateType listCreateType;

        StoreWebView.WebViewExtendReloadButtonListener reloadListener;

        StoreScreenBaseView.StoreScreenProgressWidgetInterface progressWidget;

        public Object extraData;

        Object extraObject;

        String caption;

        /**
         * Defaults to 0 until the caller assigns it.
         */
        int flags;

        /**
         * コンストラクタ。
         */
        public BuildViewInfo(Context context, MGDownloadManager downloadManager, MGFileManager fileManager, MGDatabaseManager databaseManager,
                MGPurchaseContentsManager purchaseContentsManager, MGDownloadServiceManager downloadServiceManager, MGTaskManager taskManager, NetworkConnection networkConnection,
                MGAccountManager accountManager, SyncManager syncManager) {
            // Only the context and nine managers are fixed here; every optional setting keeps its
            // Java default until the caller assigns it.
            this.context = context;
            this.downloadManager = downloadManager;
            this.fileManager = fileManager;
            this.databaseManager = databaseManager;
            this.purchaseContentsManager = purchaseContentsManager;
            this.downloadServiceManager = downloadServiceManager;
            this.taskManager = taskManager;
            this.networkConnection = networkConnection;
            this.accountManager = accountManager;
            this.syncManager = syncManager;
        }
    }
}
