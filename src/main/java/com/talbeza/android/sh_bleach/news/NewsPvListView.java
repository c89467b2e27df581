/*
 * Shows a list of cached RSS items, either articles or the other (PV) entries, as a store screen.
 * A StoreViewBuilder entry creates the view and calls loadList, which takes the matching list from
 * RSSItemCache, subscribes to cache changes and may start a fetch. Each cache notification rebinds
 * the list or shows an empty or no-network message. Tapping an item first offers its link to
 * UriAction, then opens articles in a browser and other items as a video in IntroVideoActivity.
 * While visible and not covered by a child screen, the view registers its own ExtendUriAction with
 * UriAction's shared list, and removes it when hidden, stopped, covered or detached.
 */
package com.talbeza.android.sh_bleach.news;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeza.android.sh_bleach.BrowserStarter;
import com.talbeza.android.sh_bleach.ExtendUriAction;
import com.talbeza.android.sh_bleach.IntroVideoActivity;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.UriAction;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.news.RSSTextView$RssItem;
import com.talbeza.android.sh_bleach.store.ImplExtendActionInterfaceStoreScreenBaseView;
import com.talbeza.android.sh_bleach.store.StoreConfig;
import com.talbeza.android.sh_bleach.store.StoreScreenBaseView;
import com.talbeza.android.sh_bleach.store.StoreUtils;
import com.talbeza.android.sh_bleach.store.StoreViewBuilder;
import com.talbeza.android.util.ImageViewUtil;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import com.talbeza.android.sh_bleach.BrowserStarter$BrowserType;
import com.talbeza.android.sh_bleach.store.ImplExtendActionInterfaceStoreScreenBaseView$ExtendActionStoreScreenBaseViewListener;
import com.talbeza.android.sh_bleach.store.StoreConfig$StoreScreenType;

public class NewsPvListView
    extends StoreScreenBaseView
{
    // NewsPvListViewを生成するViewBuilder。
    public static final StoreViewBuilder.ViewBuilder viewBuilder = new StoreViewBuilder.ViewBuilder()
    {
        @Override
        public StoreConfig$StoreScreenType getScreenType()
        {
            return StoreConfig$StoreScreenType.NEWS_PV_LIST_VIEW;
        }

        // Enables actions and stores the managers that findParentView later hands to the
        // extend-action objects. It then loads the list at once, so buildInfo.newsPvListType and
        // buildInfo.title must already be set; a null type selects the PV list, since loadList
        // only tests for NEWS_LIST.
        @Override
        public StoreScreenBaseView buildView(final StoreViewBuilder.BuildViewInfo buildInfo)
        {
            NewsPvListView newsPvListView = new NewsPvListView(buildInfo.context);
            newsPvListView.actionEnabled = true;
            newsPvListView.setManager(buildInfo.downloadManager,
                                      buildInfo.fileManager,
                                      buildInfo.databaseManager,
                                      buildInfo.purchaseContentsManager,
                                      buildInfo.downloadServiceManager,
                                      buildInfo.taskManager,
                                      buildInfo.networkConnection,
                                      buildInfo.accountManager,
                                      buildInfo.syncManager);
            newsPvListView.externalParentView = buildInfo.parentView;
            // The title string becomes the category, which loadList also passes to
            // RSSItemCache.startFetch as its first argument.
            newsPvListView.loadList(buildInfo.newsPvListType, buildInfo.title);

            return newsPvListView;
        }
    };

    private LinearLayout rootLayout;
    UriAction uriAction;
    /**
     * Last value given to loadList; cacheObserver reuses it when it reloads the list after a cache
     * change.
     */
    String category;
    final Context context;
    private final TextView titleView;
    private ListView listView;
    private NewsPvListAdapter adapter;
    /**
     * Same list object that RSSItemCache returns, not a copy; click handling indexes it by list
     * position, and splitItems replaces the cache's lists, so only a new loadList picks up fresh
     * items.
     */
    ArrayList<RSSTextView$RssItem> items;
    ProgressBar progressBar;
    NewsPvListType listType;
    /**
     * Kept between taps so a repeated missing-video message replaces the one on screen instead of
     * queueing another.
     */
    Toast toast = null;
    /**
     * When false, taps skip UriAction dispatch and findParentView registers nothing.
     */
    boolean actionEnabled = true;
    /**
     * True while extendUriAction is in UriAction's shared list; guards against adding or removing
     * it twice.
     */
    private boolean actionsAttached = false;
    /**
     * Keeps cacheObserver from being added again on every loadList call.
     */
    private boolean observing = false;
    final RssNotification rssNotification = new RssNotification();
    private ImplExtendActionInterfaceStoreScreenBaseView extendActionView;
    private NewsPvListViewExtendUriAction extendUriAction;
    /**
     * Runs on every cache notification, failed fetches included. It hides the spinner, then either
     * shows the empty message or calls loadList again so items points at the newly split list, and
     * finally shows the RSS notification.
     */
    private final Observer cacheObserver = new Observer() {
        @Override
        public void update(final Observable observable, final Object data)
        {
            progressBar.setVisibility(View.GONE);
            if (RSSItemCache.isEmpty()) {
                showEmptyMessage();
            } else {
                loadList(listType, category);
            }
            rssNotification.showNotification(getContext());
        }
    };

    /**
     * Routes screen requests raised through the extend-action view: any type other than this
     * screen is built by StoreViewBuilder and pushed as a child.
     */
    private final ImplExtendActionInterfaceStoreScreenBaseView$ExtendActionStoreScreenBaseViewListener
        extendActionListener = new ImplExtendActionInterfaceStoreScreenBaseView$ExtendActionStoreScreenBaseViewListener() {
        @Override
        public boolean onScreenRequested(final StoreConfig$StoreScreenType pageType,
                                         final StoreViewBuilder.BuildViewInfo buildInfo)
        {
            boolean result = true; // イベントは常に消費済みとする
            // A request for this same screen type adds nothing but is still reported as handled.
            if (pageType != StoreConfig$StoreScreenType.NEWS_PV_LIST_VIEW) {
                StoreViewBuilder manager = StoreViewBuilder.getInstance();
                StoreScreenBaseView newView = manager.createView(pageType, buildInfo);
                addChildView(newView);
            }
            return result;
        }
    };

    public NewsPvListView(Context context)
    {
        super(context);

        // Fills the parent frame; the inflated layout below is added as this view's only child.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                     ViewGroup.LayoutParams.MATCH_PARENT));
        this.context = context;
        LayoutInflater inflater =
            (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with a null parent ignores the root element's layout_ attributes; the view is
        // attached by addView at the end of the constructor.
        rootLayout = (LinearLayout)inflater.inflate(R.layout.news_pv_list_view, null);
        uriAction =  new UriAction(context);

        titleView = (TextView)rootLayout.findViewById(R.id.store_header_title);
        listView = (ListView)rootLayout.findViewById(R.id.news_pv_list_view);
        progressBar = (ProgressBar)rootLayout.findViewById(R.id.news_pv_progress);

        this.addView(rootLayout);
    }

    /**
     * Acts only when MGConnectionManager.isEnabled() returns false; otherwise neither a fetch nor
     * the spinner starts. The isLoading check keeps a running fetch from being restarted, yet the
     * spinner is shown in both cases until cacheObserver hides it.
     */
    private void startLoading(String url)
    {
        if (!MGConnectionManager.isEnabled()) {
            if (!RSSItemCache.isLoading()) {
                RSSItemCache.startFetch(url, context);
            }
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the extend-action view and URI extension once, on first use, and then registers the
     * extension on every call. The actionsAttached flag makes repeated calls from setVisibility
     * and onResumeView harmless.
     */
    private  void findParentView()
    {
        if (actionEnabled && !actionsAttached) {
            if (extendActionView == null) {
                extendActionView = new ImplExtendActionInterfaceStoreScreenBaseView(this, fileManager,
                                                                                    purchaseContentsManager, databaseManager,
                                                                                    downloadManager, downloadServiceManager,
                                                                                    taskManager, networkConnection,
                                                                                    accountManager, syncManager);
                extendActionView.listener = extendActionListener;
                extendUriAction = new NewsPvListViewExtendUriAction(this, getContext());
                extendUriAction.setManagers(purchaseContentsManager, databaseManager, downloadManager, downloadServiceManager, fileManager,
                                            syncManager);
                extendUriAction.extendAction = extendActionView;
            }
                actionsAttached = true;
                // Registered on each attach because findTopmostChild removes it on each detach;
                // the objects themselves are kept and reused.
                UriAction.addExtendInterface(extendUriAction);
        }
    }

    /**
     * Undoes findParentView's registration, leaving the extension objects in place for the next
     * attach.
     */
    private void findTopmostChild()
    {
        if (actionsAttached) {
            actionsAttached = false;
            UriAction.removeExtendInterface(extendUriAction);
        }
    }

    final void showEmptyMessage()
    {
        // The plain empty-list text is used when MGConnectionManager.isEnabled() is true,
        // otherwise the no-network text.
        int message = MGConnectionManager.isEnabled() ? R.string.list_empty : R.string.msg_error_no_network;
        StoreUtils.setupTextListView(context, listView, context.getString(message));
    }

    @Override
    public final void onResumeView()
    {
        // A hidden view stays unregistered on resume; the top child is resumed either way.
        if (this.getVisibility() == View.VISIBLE) {
            findParentView();
        }
        resumeTopChild();
    }

    final void setTitleText(int resid)
    {
        titleView.setText(resid);
    }

    /**
     * Example: with no refresh scheduled and an empty cache, startLoading is called twice, but the
     * loading guards keep it to one fetch. rval then equals isLoading, so if no fetch started the
     * empty message is shown; with a running fetch the list is bound to the current, possibly
     * null, items.
     */
    final void loadList(NewsPvListType listType, String category)
    {
        this.listType =  listType;
        if (this.listType == NewsPvListType.NEWS_LIST) {
            items = RSSItemCache.getNewsItems();
        }
        else {
            items = RSSItemCache.getPvItems();
        }
        this.category = category;
        if (!observing) {
            observing = true;
            RSSItemCache.addObserver(cacheObserver);
        }
        // Stays true unless the cache is empty and no fetch is running.
        boolean rval = true;
        if (!RSSItemCache.isRefreshScheduled()) {
            startLoading(category);
        }
        if (RSSItemCache.isEmpty()) {
            startLoading(category);
            rval = RSSItemCache.isLoading();
        }
        if (!rval) {
            showEmptyMessage();
        }
        else {
            // A fresh adapter over the current items is built on every load, including each reload
            // from cacheObserver.
            adapter = new NewsPvListAdapter(context, items);
            listView.setAdapter(adapter);
            listView.setEnabled(true);
            listView.setDividerHeight(context.getResources().getDimensionPixelSize(R.dimen.news_pv_list_item_divider));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int
                    position, final long id)
                {
                    // A link that UriAction handles ends the tap here; only unhandled links, or
                    // all links when actions are disabled, fall through.
                    if (!actionEnabled || !uriAction.dispatchUri(items.get(position).link)) {
                        final String URL_YOUTUBE_PATTERN_ID_SEPARATOR = "v=";
                        // Same test splitItems uses, so an item's type decides both its list and
                        // what a tap does.
                        if (items.get(position).type.equals("article")) {
                            // Webブラウザ(ビューア)でリンク先にジャンプする
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("useExtInterface", true);
                            BrowserStarter
                                .startBrowser(getContext(), items.get(position).link, BrowserStarter$BrowserType.DEFAULT,
                                   bundle);
                        } else {
                            RSSTextView$RssItem rssItem = items.get(position);
                            String movieId;
                            // Without a "v=" marker no video can be opened; only the toast is
                            // shown.
                            if (rssItem.link.indexOf(URL_YOUTUBE_PATTERN_ID_SEPARATOR) == -1) {
                                movieId = null;
                                if (toast == null) {
                                    toast = Toast.makeText(context, context.getResources().getString(R.string
                                        .video_sns_msg_no_youtube), Toast.LENGTH_LONG);
                                } else {
                                    toast.cancel();
                                    toast.setText(context.getResources().getString(R.string.video_sns_msg_no_youtube));
                                }
                                toast.show();
                            } else {
                                // Example: a link ending in "watch?v=ab c&t=5" splits to a last
                                // part "ab c&t=5", then to "ab c", and dropping spaces gives the
                                // id "abc". If "v=" occurs more than once, only the text after the
                                // last occurrence is used.
                                String[]
                                    split = rssItem.link.split(URL_YOUTUBE_PATTERN_ID_SEPARATOR);
                                String[]
                                    split2 = split[split.length - 1].split("&");
                                StringBuilder videoId = new StringBuilder();
                                for (int i = 0; i < split2[0].length(); i++) {
                                    if (split2[0].charAt(i) != ' ') {
                                        videoId.append(split2[0].charAt(i));
                                    }
                                }
                                movieId = videoId.toString();
                            }
                            if (movieId != null) {
                                Intent intent = new Intent(null, Uri.parse("ytv://" + movieId), context, IntroVideoActivity.class);
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            });
            listView.requestFocus();
        }
    }

    @Override
    public final boolean addChildView(final StoreScreenBaseView childView)
    {
        // Pushes the child with stack loading and no external parent.
        return addChildView(childView, true, null);
    }

    @Override
    public final boolean addChildView(final StoreScreenBaseView childView,
                                         final boolean needsStackLoad, final ViewGroup
                                             externalParentView)
    {
        boolean result = super.addChildView(childView, needsStackLoad, externalParentView);
        // Once a child is pushed, this view drops its URI extension so it no longer takes part in
        // URI handling while covered.
        if (result) {
            findTopmostChild();
        }
        return result;
    }

    @Override
    public final void onPauseView()
    {
        // Only the top child is paused; the URI registration stays until stop or hide.
        pauseTopChild();
    }

    @Override
    public final void onStopView()
    {
        stopTopChild();
        // Stopping also removes the URI extension; onResumeView adds it back if the view is
        // visible.
        findTopmostChild();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        findTopmostChild();

        // The observer is removed before the fields below are cleared, because cacheObserver uses
        // progressBar and listView.
        RSSItemCache.removeObserver(cacheObserver);
        if (observing) {
            observing = false;
        }

        ImageViewUtil.releaseImages(this);

        // The view is not meant to be loaded again after detachment; these references are
        // released.
        items = null;
        rootLayout = null;
        listView = null;
        adapter = null;
        uriAction = null;
        category = null;
        progressBar = null;
    }

    @Override
    public void setVisibility(final int visibility)
    {
        super.setVisibility(visibility);
        // Any state other than VISIBLE, whether INVISIBLE or GONE, removes the URI extension.
        if (visibility == View.VISIBLE) {
            findParentView();
        } else {
            findTopmostChild();
        }
    }

    /**
     * NewsPvListView用のURIアクション拡張
     */
    static class NewsPvListViewExtendUriAction
        extends ExtendUriAction
    {
        /**
         * Owning list view, used only for its context when opening a browser.
         */
        private final NewsPvListView newsfeedView;

        public NewsPvListViewExtendUriAction(final NewsPvListView newsfeedView,
                                             final Context context)
        {
            super(context);
            this.newsfeedView = newsfeedView;
        }

        /**
         * Opens the URI with the default browser type and the same useExtInterface flag that
         * article taps use, and returns true to report the URI handled.
         */
        @Override
        public boolean openWebView(String uri)
        {
            Bundle bundle = new Bundle();
            bundle.putBoolean("useExtInterface", true);
            BrowserStarter
                .startBrowser(newsfeedView.getContext(), uri, BrowserStarter$BrowserType.DEFAULT,
                   bundle);
            return true;
        }
    }

	/**
	 * loadList tests only for NEWS_LIST, so PV_LIST and null both select the PV items.
	 */
	public enum NewsPvListType {
        NEWS_LIST,
        PV_LIST
    }
}
