/*
 * Shows either the news list or the promotion list, chosen by the listMode extra, and handles
 * custom URI actions raised while the screen is in front. The list view loads items for the device
 * id, and the RSS fetch starts only when MGConnectionManager is off. An ExtendUriAction wired to
 * the application's managers routes URI requests to actionInterface, which opens store screens
 * through intents. The action is registered with UriAction in onResume and removed in onPause, so
 * URIs reach this screen only while it is in the foreground.
 */
package com.talbeza.android.sh_bleach.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talbeza.android.sh_bleach.ExtendUriAction;
import com.talbeza.android.sh_bleach.ExtendUriAction$ExtendActionInterface;
import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.UriAction;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.main.ToMainActivityAndOtherTranslatorActivity;
import com.talbeza.android.sh_bleach.store.ContentsDetailActivity;
import com.talbeza.android.sh_bleach.store.ProductListLaunchInfo;
import com.talbeza.android.sh_bleach.store.StoreConfig;
import com.talbeza.android.sh_bleach.store.StoreContentsArrayListCreater$ListCreateType;
import com.talbeza.android.sh_bleach.store.StoreContentsListActivity;

/**
 * お知らせ/プロモーション一覧画面のActivity
 */
public class NewsPvListActivity extends CustomActivity {
    
    private NewsPvListView listView;
    private ExtendUriAction uriAction;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The listMode extra must be present; "news" picks the news list and any other value picks
        // the promotion list.
        String listMode = getIntent().getStringExtra("listMode");
        NewsPvListView.NewsPvListType listType;
        int titleText;
        
        if (listMode.equals("news")) {
            listType = NewsPvListView.NewsPvListType.NEWS_LIST;
            titleText = R.string.news_list;
        } else {
            listType = NewsPvListView.NewsPvListType.PV_LIST;
            titleText = R.string.pv_list;
        }
        
        PBApplication app = (PBApplication) getApplication();
        String did = app.getDid();
        // Unlike NewsListActivity, the list view is created directly and told which list type to
        // load.
        listView = new NewsPvListView(this);
        listView.loadList(listType, did);
        listView.setTitleText(titleText);
        listView.setVisibility(View.VISIBLE);
        setContentView(listView);

        if (!MGConnectionManager.isEnabled()) {
            RSSItemCache.startFetch(did, this);
        }
        
        uriAction = new ExtendUriAction(this);
        uriAction.setManagers(app.getPurchaseContentsManager(),
                              app.getDatabaseManager(),
                              app.getDownloadManager(),
                              app.getDownloadServiceManager(),
                              app.getFileManager(),
                              app.getSyncManager());
        // actionInterface is set by a field initializer, so it is already non-null when onCreate
        // runs.
        uriAction.extendAction = actionInterface;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Dropping the references after onDestroy lets the views and managers be reclaimed.
        uriAction = null;
        listView = null;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // URI Scheme処理用
        UriAction.removeExtendInterface(uriAction);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // URI Scheme処理用
        UriAction.addExtendInterface(uriAction);
    }
    
    /**
     * Each handler opens a store screen through an intent; the boolean results tell the caller
     * whether the request was handled.
     */
    private final ExtendUriAction$ExtendActionInterface actionInterface = new ExtendUriAction$ExtendActionInterface() {
        @Override
        public final boolean openBookShelfScreen() {
            // Reports the request as handled without opening anything.
            return true;
        }
        
        @Override
        public final boolean openNewsScreen() {
            // ストアの検索結果を開く
            Intent intent = ToMainActivityAndOtherTranslatorActivity
                    .createIntentWithUri(
                            NewsPvListActivity.this,
                            "com-access-store://?search=" + StoreConfig.getLaunchName(ProductListLaunchInfo.getLaunchType()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return true;
        }
        
        @Override
        public final void openStoreTagList(final String tagGroupType, final String tagGroupItem, final String str) {
            // The intent is started on the UI thread, so this handler may be called from another
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	Intent intent = new Intent(NewsPvListActivity.this, StoreContentsListActivity.class);
                    intent.putExtra("listCreateType",
                    		String.valueOf(StoreContentsArrayListCreater$ListCreateType.TAGGROUP));
                	intent.putExtra("tagGroupType", tagGroupType);
                	intent.putExtra("tagGroupItem", tagGroupItem);

                	NewsPvListActivity.this.startActivity(intent);
                }
            });
        }
        
        @Override
        public final boolean showProductList() {
            // Returning false leaves the product list request unhandled here.
            return false;
        }
        
        @Override
        public final void openSequelContent(final String contentId, final String contentFormat) {
        }
        
        @Override
        public final void openStoreContentDetail(final String contentId) {
            // パラメータの詳細ページを開く。
            Intent intent = new Intent(NewsPvListActivity.this, ContentsDetailActivity.class);
            intent.putExtra("contentId", contentId);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        }
    };
}
