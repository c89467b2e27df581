/*
 * Shows the news list screen. The activity gathers the application's managers into a
 * BuildViewInfo, asks StoreViewBuilder for the news list view, and uses that view as its content.
 * It starts the RSS fetch for the device id only when MGConnectionManager is not enabled.
 */
package com.talbeza.android.sh_bleach.news;

import android.os.Bundle;
import android.view.View;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.store.StoreConfig$StoreScreenType;
import com.talbeza.android.sh_bleach.store.StoreViewBuilder;

/**
 * お知らせ一覧画面のActivity
 */
public class NewsListActivity extends CustomActivity {
    
    private NewsPvListView pvListView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        PBApplication app = (PBApplication) getApplication();
        // The same did is used as the view info title and as the key for the RSS fetch.
        String did = app.getDid();
        StoreViewBuilder.BuildViewInfo info = new StoreViewBuilder.BuildViewInfo(
                this,
                app.getDownloadManager(),
                app.getFileManager(),
                app.getDatabaseManager(),
                app.getPurchaseContentsManager(),
                app.getDownloadServiceManager(),
                app.getTaskManager(),
                app.getNetworkConnection(),
                app.getAccountManager(),
                app.getSyncManager());
        info.title = did;
        info.newsPvListType = NewsPvListView.NewsPvListType.NEWS_LIST;
        
        // The cast assumes the builder returns a NewsPvListView for the NEWS_PV_LIST_VIEW type.
        pvListView = (NewsPvListView) StoreViewBuilder.getInstance().createView(StoreConfig$StoreScreenType.NEWS_PV_LIST_VIEW, info);
        
        // The RSS cache is filled from here only when MGConnectionManager is off.
        if (!MGConnectionManager.isEnabled()) {
            RSSItemCache.startFetch(did, this);
        }
        
        pvListView.setTitleText(R.string.news_list);
        pvListView.setVisibility(View.VISIBLE);
        setContentView(pvListView);
    }
}
