/*
 * Hosts a web page in a WebViewWithFooter, loading the URI carried as the launching intent's data.
 * A private WebViewClient shows the progress bar while a page loads and puts the page title in the
 * action bar. It also intercepts com-access-webview URLs, whose url query parameter is loaded in
 * place, and .m3u8 streams, which go to StreamingViewActivity. When useExtInterface is set, an
 * ExtendUriAction is registered with UriAction between onResume and onPause. Its callbacks either
 * start other activities or slide a store list over the page as an overlay view, and the back key
 * unwinds that overlay before it leaves the activity.
 */
package com.talbeza.android.sh_bleach;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.main.ToMainActivityAndOtherTranslatorActivity;
import com.talbeza.android.sh_bleach.store.ContentsDetailActivity;
import com.talbeza.android.sh_bleach.store.ContentsDetailView;
import com.talbeza.android.sh_bleach.store.ProductListLaunchInfo;
import com.talbeza.android.sh_bleach.store.SearchView$SearchType;
import com.talbeza.android.sh_bleach.store.StoreConfig;
import com.talbeza.android.sh_bleach.store.StoreConfig$LaunchType;
import com.talbeza.android.sh_bleach.store.StoreConfig$StoreScreenType;
import com.talbeza.android.sh_bleach.store.StoreContentsArrayListCreater$ListCreateType;
import com.talbeza.android.sh_bleach.store.StoreContentsListActivity;
import com.talbeza.android.sh_bleach.store.StoreScreenBaseView;
import com.talbeza.android.sh_bleach.store.StoreUtils;
import com.talbeza.android.sh_bleach.store.StoreViewBuilder;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.util.AnimationUtils;
import com.talbeza.android.util.ImageViewUtil;
import com.talbeza.android.util.WindowUtil;

public class DefaultWebActivity extends CustomActivity {

    //base web view
    private WebViewWithFooter webView;
    //extended behavior
    private ExtendUriAction extendUriAction;
    //productlist extend modes
    private boolean useExtInterface = false;

    //managers obtained from PBApplication
    MGDownloadManager downloadManager;
    MGDownloadServiceManager downloadServiceManager;
    MGFileManager fileManager;
    MGDatabaseManager databaseManager;
    MGTaskManager taskManager;
    MGPurchaseContentsManager purchaseContentsManager;
    SyncManager syncManager;
    MGAccountManager accountManager;
    /**
     * Holds the web page; it is shown again when back removes the overlay that was slid over it.
     */
    ViewGroup contentContainer = null;
    /**
     * Holds at most one overlay at a time: openSequelContent returns early while this is non-null,
     * and onBackPressed sets it back to null after removing the view from root_container.
     */
    View overlayView = null;
    ProgressBar progressBar;
    TextView titleView;

    NetworkConnection networkConnection = null;

    @Override
    public void onBackPressed() {
        // With no overlay, back falls through to the default behavior, which normally finishes the
        // activity.
        if (overlayView != null) {
            boolean closeActivity = true;
            // While both the overlay and the page container are visible, the back press is
            // consumed with no action.
            if (overlayView.getVisibility() == View.VISIBLE && contentContainer.getVisibility() == View.VISIBLE) {
                closeActivity = false;
            }

            if (closeActivity) {
                // The overlay's own back history is unwound first, and the overlay itself is
                // removed only when it can go back no further.
                if (overlayView instanceof ContentsDetailView) {
                    ContentsDetailView detailView = (ContentsDetailView) overlayView;
                    if (detailView.canGoBack()) {
                        detailView.goBack();
                        return;
                    }
                }
                else if (overlayView instanceof StoreScreenBaseView) {
                    StoreScreenBaseView base = (StoreScreenBaseView) overlayView;
                    if (base.canGoBack()) {
                        base.goBack();
                        return;
                    }
                }

                FrameLayout flayout = (FrameLayout) findViewById(R.id.root_container);
                flayout.removeView(overlayView);

                if (overlayView instanceof ViewGroup) {
                    // Images inside the removed overlay are released through ImageViewUtil before
                    // the reference is dropped.
                    ImageViewUtil.releaseImages((ViewGroup) overlayView);
                }

                overlayView = null;

                // Makes the page container visible again so the web page shows once the overlay is
                // gone.
                contentContainer.setVisibility(View.VISIBLE);
            }
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Keeps a reference to the outer activity so WebView callbacks can update its progress bar and
     * title view.
     */
    private class ExtendWebViewClint extends WebViewClient {
        final DefaultWebActivity activity;

        ExtendWebViewClint(DefaultWebActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            activity.progressBar.setVisibility(View.GONE);
            // The title is read from the page that finished loading, so the action bar follows
            // whatever page the WebView ends up on.
            String title = view.getTitle();
            activity.titleView.setText(title);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            activity.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true tells the WebView this method handled the URL and it must not load
            // it; false lets it load normally.
            boolean transaction = true;
            Uri uri = Uri.parse(url);
            // A com-access-webview URL acts as a wrapper: its url query parameter is loaded in the
            // same WebView, and with no such parameter the navigation is dropped.
            if ((null != uri.getScheme()) && (uri.getScheme().equals("com-access-webview"))) {
                String nextUrl = uri.getQueryParameter("url");
                if (nextUrl != null) {
                    view.loadUrl(nextUrl);
                }
            }
            else if (url.endsWith(".m3u8")) {
                Intent intent = new Intent(getApplicationContext(), StreamingViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
            else {
                transaction = false;
            }

            return transaction;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.defaultwebview_activity);

        PBApplication application = (PBApplication) getApplication();
        databaseManager = application.getDatabaseManager();
        fileManager = application.getFileManager();
        purchaseContentsManager = application.getPurchaseContentsManager();
        downloadManager = application.getDownloadManager();
        downloadServiceManager = application.getDownloadServiceManager();
        networkConnection = application.getNetworkConnection();
        accountManager = application.getAccountManager();
        taskManager = application.getTaskManager();
        syncManager = application.getSyncManager();

        Intent intent = getIntent();
        Uri uri = intent.getData();
        // The top-level extra gives the default, and the same key inside the extra bundle wins
        // when it is present.
        useExtInterface = intent.getBooleanExtra("useExtInterface", false);
        Bundle bundle = intent.getBundleExtra("extra");
        if (bundle != null) {
            useExtInterface = bundle.getBoolean("useExtInterface", useExtInterface);
            boolean fullscreen = bundle.getBoolean("fullscreen", false);
            // Full screen is applied whenever the bundle exists, and it is off when the fullscreen
            // key is absent.
            WindowUtil.setFullScreen(getWindow(), fullscreen);
            // Orientation changes only when the key is present; without it the activity keeps its
            // current orientation setting.
            if (bundle.containsKey("screenOrientation")) {
                int screenOrientation = bundle.getInt("screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setRequestedOrientation(screenOrientation);
            }
        }

        //インターフェイスの生成・設定
        if (useExtInterface) {
            extendUriAction = new ExtendUriAction(this);
            extendUriAction.setManagers(purchaseContentsManager, databaseManager, downloadManager, downloadServiceManager, fileManager, syncManager);
            // extendActionListener is a field initialised when the activity object is constructed,
            // so it is already non-null here.
            extendUriAction.extendAction = extendActionListener;
        }

        //ターゲットページを開く
        contentContainer = (ViewGroup) findViewById(R.id.content_container);
        titleView = (TextView) findViewById(R.id.be_actionbar_title);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        webView = (WebViewWithFooter) findViewById(R.id.main_webview);

        // Load errors are not shown as dialogs by this web view.
        webView.setShowErrorDlg(false);

        ExtendWebViewClint extendWebViewClint = new ExtendWebViewClint(this);
        webView.setWebViewClient(extendWebViewClint);
        // The launching intent must carry a data URI; if getData() returns null, toString() throws
        // NullPointerException.
        webView.loadUrl(uri.toString());
    }

    //extended behavior
    private final ExtendUriAction$ExtendActionInterface extendActionListener = new ExtendUriAction$ExtendActionInterface() {
        @Override
        public boolean openBookShelfScreen() {
            // Opens the bookshelf through the translator activity with a com-access-bookshelf URI,
            // and the no-animation flag makes the switch instant.
            Intent mainAct = ToMainActivityAndOtherTranslatorActivity.createIntentWithUri(DefaultWebActivity.this, "com-access-bookshelf://");
            mainAct.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(mainAct);
            return true;
        }

        @Override
        public boolean openNewsScreen() {
            new ImplExtendActionInterfaceMoveToMainActivity(DefaultWebActivity.this).openNewsScreen();
            return true;
        }

        @Override
        public boolean showProductList() {
            // The launch type currently stored in ProductListLaunchInfo is turned into its launch
            // name, which becomes the search value of a com-access-store URI.
            StoreConfig$LaunchType currentType = ProductListLaunchInfo.getLaunchType();
            String key = StoreConfig.getLaunchName(currentType);
            Intent mainAct = ToMainActivityAndOtherTranslatorActivity.createIntentWithUri(DefaultWebActivity.this, "com-access-store://?search=" + key);
            mainAct.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(mainAct);
            return true;
        }

        //selects the product list by its launch name and opens it
        private void showProductListByName(String launchName) {
            // A name that parses to NONE is ignored. Otherwise the type is stored first, because
            // showProductList reads it back from ProductListLaunchInfo.
            StoreConfig$LaunchType launchType = StoreConfig.parseLaunchType(launchName);
            if (launchType != StoreConfig$LaunchType.NONE) {
                ProductListLaunchInfo.setLaunchType(launchType);
                showProductList();
            }
        }

        @Override
        public void openStoreContentDetail(final String contentId) {

            // Posted to the UI thread so the activity is started there whatever thread calls the
            // listener.
            runOnUiThread(new Runnable() {
                public void run() {
                    Intent intent = new Intent(DefaultWebActivity.this, ContentsDetailActivity.class);
                    intent.putExtra("contentId", contentId);
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);
                }
            });
        }

        @Override
        public void openSequelContent(final String title, final String author) {

            runOnUiThread(new Runnable() {
                public void run() {
                    StoreViewBuilder.BuildViewInfo info = new StoreViewBuilder.BuildViewInfo(DefaultWebActivity.this,
                            downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager
                            , taskManager, networkConnection, accountManager, syncManager);
                    // Lists notified sequel contents, passing the title through the genre field
                    // and sorting with the title search comparator.
                    info.listCreateType = StoreContentsArrayListCreater$ListCreateType.NOTIFIED_SEQUEL_CONTENTS;
                    info.genre = title;
                    info.author = author;
                    info.comparator = StoreUtils.getSearchComparator(SearchView$SearchType.TITLE);

                    // Checked after the build info is prepared: if an overlay is already shown the
                    // request is dropped, so overlays never stack.
                    if (overlayView != null) {
                        return;
                    }

                    FrameLayout flayout = (FrameLayout) findViewById(R.id.root_container);
                    StoreScreenBaseView view = StoreViewBuilder.getInstance().createView(StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW_WITH_TITLE, info);

                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    LinearLayout.LayoutParams flps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    flps.weight = 1;

                    // The list view fills root_container on top of the page container and is
                    // recorded as the overlay that onBackPressed later removes.
                    flayout.addView(view, flp);

                    overlayView = view;

                    AnimationUtils.slideSwap(contentContainer, overlayView);
                }
            });
        }

        @Override
        public void openStoreTagList(final String tagGroupType, final String tagGroupItem, String title) {

            runOnUiThread(new Runnable() {
                public void run() {
                    Intent intent = new Intent(DefaultWebActivity.this, StoreContentsListActivity.class);
                    // The list type travels as the enum's string form, so the receiving activity
                    // has to turn it back into the enum.
                    intent.putExtra("listCreateType", String.valueOf(StoreContentsArrayListCreater$ListCreateType.TAGGROUP));
                    intent.putExtra("tagGroupType", tagGroupType);
                    intent.putExtra("tagGroupItem", tagGroupItem);
                    startActivity(intent);
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the superclass teardown runs.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        webView.onPause();

        if (useExtInterface) {
            // Unregistered on pause and registered again on resume, so the extended URI handlers
            // act only while this activity is in the foreground.
            UriAction.removeExtendInterface(extendUriAction);
        }

        // The WebView cache is cleared on every pause, not only when the activity is destroyed.
        webView.clearCache();
    }

    @Override
    protected void onResume() {
        super.onResume();

        webView.onResume();

        if (useExtInterface) {
            UriAction.addExtendInterface(extendUriAction);
        }
    }
}
