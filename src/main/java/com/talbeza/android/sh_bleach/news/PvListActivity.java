/*
 * Builds an activity whose whole content is the PV list. It takes every manager from the
 * application object, asks StoreViewBuilder for the list screen with the PV list type, may start
 * the RSS fetch itself, then sets the title and shows the view.
 */
package com.talbeza.android.sh_bleach.news;

import android.os.Bundle;
import android.view.View;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.store.StoreConfig;
import com.talbeza.android.sh_bleach.store.StoreViewBuilder;
import com.talbeza.android.sh_bleach.store.StoreConfig$StoreScreenType;

public class PvListActivity
    extends CustomActivity
{
    private NewsPvListView newsView;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        PBApplication app = (PBApplication)getApplication();

        // The application's getDid value serves as the title, which the list view also passes on
        // as its fetch argument.
        final String title = app.getDid();
        StoreViewBuilder.BuildViewInfo viewInfo =
                new StoreViewBuilder.BuildViewInfo(this, app.getDownloadManager(), app.getFileManager(),
                        app.getDatabaseManager(), app.getPurchaseContentsManager(),
                        app.getDownloadServiceManager(), app.getTaskManager(), app.getNetworkConnection(),
                        app.getAccountManager(), app.getSyncManager());
        viewInfo.title = title;
        viewInfo.newsPvListType = NewsPvListView.NewsPvListType.PV_LIST;

        // The cast throws ClassCastException unless the builder for NEWS_PV_LIST_VIEW yields a
        // NewsPvListView.
        newsView = (NewsPvListView)StoreViewBuilder.getInstance()
                                                    .createView(StoreConfig$StoreScreenType.NEWS_PV_LIST_VIEW,
                                                                viewInfo);
        // Same connection test the list view uses; startFetch does nothing if a fetch is already
        // running.
        if (!MGConnectionManager.isEnabled()) {
            RSSItemCache.startFetch(title, this);
        }

        newsView.setTitleText(R.string.pv_list_view_title);
        // Making the view visible also registers its URI extension through setVisibility.
        newsView.setVisibility(View.VISIBLE);
        setContentView(newsView);
    }
}
