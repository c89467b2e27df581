/*
 * Shows the store's product catalogue as a sectioned list with a slide-in detail view.
 * loadProductList filters and sorts content ids from the purchase contents manager on a
 * low-priority thread, inserts one-character index headers, and posts the result through the
 * shared handler to the UI thread, where ProductListAdapter is created once and refilled. The
 * adapter renders header and product rows, loads covers through a position-based loader and
 * coalesces refreshes. The observer registered in onCreate reloads or refreshes the list when the
 * manager reports a contents-list result. Tapping a row swaps in a ContentsDetailView, which the
 * back key removes, and list loading is paused while that view covers the list.
 */
package com.talbeza.android.sh_bleach.productlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem.ContentsType;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.sh_bleach.main.MainActivity.MainActivityInterface;
import com.talbeza.android.sh_bleach.main.MainActivity.OnStartUpNotifyInterface;
import com.talbeza.android.sh_bleach.store.ContentsDetailView;
import com.talbeza.android.sh_bleach.store.StoreConfig;
import com.talbeza.android.sh_bleach.store.StoreConfig$StoreScreenType;
import com.talbeza.android.sh_bleach.store.StoreListView;
import com.talbeza.android.sh_bleach.store.StoreListView$ListViewStatusListener;
import com.talbeza.android.sh_bleach.store.StoreListView$StoreListOnScrollListener;
import com.talbeza.android.sh_bleach.store.StoreListView$StoreListViewBaseAdapter;
import com.talbeza.android.sh_bleach.store.StoreUtils;
import com.talbeza.android.sh_bleach.store.StoreUtils.ScreenType;
import com.talbeza.android.sh_bleach.store.StoreViewBuilder;
import com.talbeza.android.sh_bleach.store.StoreViewBuilder.BuildViewInfo;
import com.talbeza.android.sh_bleach.util.CoverUtils;
import com.talbeza.android.sh_bleach.util.LocalCoverBitmapLoader;
import com.talbeza.android.sh_bleach.util.LocalCoverBitmapLoader.CoverLoadResult;
import com.talbeza.android.sh_bleach.util.LocalCoverBitmapLoader.LocalCoverBitmapLoaderInterface;
import com.talbeza.android.sh_bleach.util.StringUtils;
import com.talbeza.android.sh_bleach.util.WeakSaveImageView;
import com.talbeza.android.sh_bleach.widget.TextViewMultilineEllipse;
import com.talbeza.android.util.AnimationUtils;
import com.talbeza.android.util.ImageViewUtil;
import com.talbeza.android.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements MainActivityInterface so a host can ask whether back will be consumed and can tell
 * the screen it is shown; the view fields below are used on the UI thread and nulled in onDestroy.
 */
public class ProductListActivity extends CustomActivity implements MainActivityInterface{
    /**
     * Created on the first non-empty list result and kept across reloads; it is null until then,
     * which the observer, click and scroll handlers check.
     */
    ProductListAdapter adapter = null;
    FrameLayout rootLayout;
    LinearLayout listContainer;
    TextView titleView;
    StoreListView listView;
    ProgressBar progressBar;
    /**
     * Non-null exactly while a detail view is attached to rootLayout; back key, pause, resume and
     * click handling all branch on it.
     */
    ContentsDetailView detailView;
    /**
     * Registered with the purchase contents manager once in onCreate and removed in onDestroy.
     */
    private Observer observer = null;
    /**
     * Bound to the thread that constructs the activity; background list results and the adapter's
     * delayed notifications are posted through it so they run on the UI thread.
     */
    final Handler handler = new Handler();

    /**
     * Builds the index string from the first character of the item's title reading, or of its title.
     */
    private static String generateIndexString(MGOnlineContentsListItem item) {
        // A null item yields an empty string, not an index character.
        if (item == null) {
            Log.w("PUBLIS", "ProductListActivity#generateIndexString end. item == null");
            return "";
        }
        ProductListConfig.getPlaceholderKey();
        // The reading is preferred when present; only its first character is passed to
        // StringUtils.indexKey.
        if (item.getTitleKana() != null && item.getTitleKana().length() > 0) {
            return StringUtils.indexKey(item.getTitleKana().substring(0, 1));
        }
        // Falls back to the first character of the title; an empty title gives an empty string.
        return item.getTitle().length() == 0 ? "" : StringUtils.indexKey(item.getTitle().substring(0, 1));
    }

    /**
     * Index entries are single-character strings.
     */
    private static boolean isIndexString(String text) {
        // Index headers and content ids share one list, so any one-character string is taken as a
        // header and any other string is looked up as a content id.
        return text.length() == 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so it can be the content view; the detail view is later added
        // to and removed from this root.
        rootLayout = (FrameLayout) inflater.inflate(R.layout.product_list_activity, null);
        setContentView(rootLayout);

        listContainer = (LinearLayout) findViewById(R.id.list_container);
        titleView = (TextView) findViewById(R.id.product_list_title);
        // Makes the floating section title partly transparent using the configured alpha.
        titleView.getBackground().setAlpha(getResources().getInteger(R.integer.default_title_view_alpha));
        listView = (StoreListView) findViewById(R.id.product_list_list_view);
        progressBar = (ProgressBar) findViewById(R.id.product_list_progress_bar);

        if (observer == null){
            observer = new Observer() {
                @Override
                public void update(Observable observable, Object arg) {
                    //コンテンツ一覧が更新された(又はコンテンツ一覧の取得を完了するに至らなかった)	
                    ObserverNotificationInfo info = (ObserverNotificationInfo)arg;
                    if (info.observerType != ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
                        //CONTENTS_LIST_RECEIVED_OBSERVER以外は無視
                        return;
                    }
                    if (info.contentsListReceivedInfo.isCancelled || info.contentsListReceivedInfo.isError
                            || info.contentsListReceivedInfo.isFinished) {
                        // Only CONTENTS_LIST_RECEIVED notifications with an updated, incomplete or
                        // finished status get here. Update type 3 only refreshes rows, and only when rows
                        // already exist. Type 0 reloads the whole list. Any other type just hides
                        // the progress bar once the manager reports it is no longer busy.
                        if(info.contentsListReceivedInfo.resultCode == 3
                                && adapter != null && adapter.getCount() != 0){
                            adapter.notifyDataSetChanged();
                        }else if(info.contentsListReceivedInfo.resultCode == 0){
                            loadProductList();
                        }else if (!getPurchaseContentsManager().isContentsListUpdateBusy()) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                }
            };
            // The observer stays registered until onDestroy, so results keep arriving even while
            // the detail view covers the list.
            getPurchaseContentsManager().addObserver(observer);
        }

        // Runs the first load; the progress bar stays visible until a result is posted and the
        // manager is no longer busy.
        loadProductList();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering first stops manager callbacks from reaching views that are nulled below.
        if (observer != null) {
            getPurchaseContentsManager().deleteObserver(observer);
            observer = null;
        }
        // The scroll listener and adapter are detached before the list view is released, so
        // release runs with nothing attached.
        if (listView != null) {
            listView.setStoreListViewOnScrollListener(null);
            listView.setAdapter(null);
            listView.release();
            listView = null;
        }
        // listView is already null here, so the adapter's release only hides the adapter's covers,
        // clears its items and drops its pending notification.
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        if (rootLayout != null) {
            ViewUtil.releaseViews(rootLayout);
            ImageViewUtil.releaseImages(rootLayout);
            rootLayout = null;
        }
        titleView = null;
        progressBar = null;
        detailView = null;
        listContainer = null;

        handler.removeMessages(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here only while the detail view is shown; otherwise the default handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && detailView != null) {
            // The detail view's own back navigation takes priority over closing it.
            if (detailView.canGoBack()) {
                return detailView.goBack();
            }
            // Clear the existing animations.
            Animation anim = detailView.getAnimation();
            // Resetting a slide still in progress stops it; because detailView is nulled just
            // after, the slide's end callback will not hide the list.
            if (anim != null) {
                anim.reset();
                detailView.clearAnimation();
            }
            anim = listContainer.getAnimation();
            if (anim != null) {
                anim.reset();
                listContainer.clearAnimation();
            }
            rootLayout.removeView(detailView);
            detailView = null;
            // The list becomes visible again and its paused cover loading restarts.
            listContainer.setVisibility(View.VISIBLE);
            resumeLoading();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the detail view needs stopping here; pauseLoading still runs so the list's loading
        // is paused either way.
        if(detailView != null){
            detailView.onStopView();
        }
        pauseLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // List loading resumes only when the list is visible; while a detail view covers it, the
        // list stays paused as set when the slide ended.
        if(detailView != null){
            detailView.onResumeView();
        }else {
            resumeLoading();
        }
    }

    /**
     * Restarts the list view's loading and the adapter's cover loader, each skipped when not yet
     * created or already released.
     */
    private void resumeLoading() {
        if (listView != null) {
            listView.resumeLoading();
        }
        if (adapter != null) {
            adapter.onShow();
        }
    }

    /**
     * Counterpart of resumeLoading; also called by the adapter's release and when the slide to the
     * detail view ends.
     */
    final void pauseLoading() {
        if (listView != null) {
            listView.pauseLoading();
        }
        if (adapter != null) {
            adapter.onHide();
        }
    }

    /**
     * Items are content ids interleaved with one-character headers, filled under the adapter's
     * lock by postResult. Covers come from a LocalCoverBitmapLoader that asks back through
     * loaderInterface for the centre position, the item at a position and the cache capacity, and
     * reports loaded covers, which schedule a delayed refresh.
     */
    class ProductListAdapter extends StoreListView$StoreListViewBaseAdapter {
        /**
         * Guarded by the adapter's monitor; read by getCount and getItem and replaced wholesale in
         * postResult.
         */
        final ArrayList<String> items = new ArrayList<String>();
        private final Context context;
        private final WeakSaveImageView imageCache; 
        private final LocalCoverBitmapLoader coverLoader;
        private final LayoutInflater inflater;
        /**
         * Supplied by the list view through setListViewStatusListener; read under the adapter lock
         * and null after release.
         */
        StoreListView$ListViewStatusListener statusListener;

        /**
          Largest position shown by getView.
         */
        private volatile int maxPosition = 0;

        /**
          Range for allocating new cover images.
         */
        volatile int preloadRange = 10;

        /**
         * Posted by notifyDataSetChanged; the listener check runs under the lock, the base-class
         * notify outside it.
         */
        final Runnable notifyRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (ProductListAdapter.this) {
                    // No refresh happens with no list attached or while the list scrolls; the
                    // skipped notification is not re-posted here, so a later cover result or
                    // onShow triggers the next one.
                    if (null == statusListener || statusListener.isScrolling()) {
                        return;
                    }
                }
                // Calls BaseAdapter's notify directly, because this class's own override would
                // only re-post this runnable.
                ProductListAdapter.super.notifyDataSetChanged();
            }
        };
        
        private final LocalCoverBitmapLoaderInterface loaderInterface = new LocalCoverBitmapLoaderInterface() {
            @Override
            public final int getCurrentPosition() {
                return ProductListAdapter.this.getCurrentPosition();
            }
            @Override
            public final MGOnlineContentsListItem getItem(int position) {
                String id = (String)ProductListAdapter.this.getItem(position);
                // Header rows and empty lists give null, so the loader has no item to load a cover
                // for.
                if (id != null && !isIndexString(id)) {
                    return MGPurchaseContentsManager.getOnlineItem(id);
                }
                return null;
            }
            @Override
            public final void onCoverLoadResult(CoverLoadResult result) {
                // Every result except END_TASK schedules a delayed refresh so rows rebind with
                // their new covers.
                if (result!=LocalCoverBitmapLoader.CoverLoadResult.END_TASK) {
                    ProductListAdapter.this.notifyDataSetChanged();
                }
            }
            @Override
            public final int getCacheCapacity() {
                // With preloadRange 0 the cache spans the whole list; otherwise, e.g. 8 visible
                // rows give a range of 24 covers.
                return (preloadRange==0) ? ProductListAdapter.this.getCount() : preloadRange;
            }
        };

        /**
         * Field initializers have already created items and loaderInterface, so the loader can
         * call back as soon as startLoading runs.
         */
        public ProductListAdapter(Context context, MGFileManager fileManager) {
            super();
            this.context = context;
            this.coverLoader = new LocalCoverBitmapLoader(fileManager, loaderInterface);
            this.coverLoader.startLoading();
            this.imageCache = new WeakSaveImageView();
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Pauses through the activity's pauseLoading, empties the items under the lock and drops
         * any pending delayed notify.
         */
        private void release() {
            pauseLoading();
            synchronized (this) {
                statusListener = null;
                items.clear();
            }
            handler.removeCallbacks(notifyRunnable);
        }

        /**
         * Centre of the visible window, e.g. first visible 20 with 9 rows visible gives 20 + 9/2 =
         * 24; 0 while no listener is set.
         */
        final int getCurrentPosition() {
            synchronized (this) {
                if (statusListener == null) {
                    return 0;
                }
                return statusListener.getFirstVisiblePosition() + statusListener.getVisibleItemCount()/2;
            }
        }

        @Override
        public final void onHide() {
            // Drops the registered row image views and releases the loader; onShow restarts the
            // loader.
            imageCache.releaseAll();
            coverLoader.release();

            maxPosition = 0;
        }

        @Override
        public final void setListViewStatusListener(StoreListView$ListViewStatusListener listener) {
            synchronized (this) {
                this.statusListener = listener;
            }
        }
        
        @Override
        public final void onShow() {
            // Restarts cover loading and refreshes at once, bypassing the 400 ms coalescing.
            coverLoader.startLoading();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            synchronized (this) {
                return items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            synchronized (this) {
                // An empty list returns null for any position; a non-empty list still needs a
                // position within range.
                if (items.isEmpty()) {
                    return null;
                }
                return items.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            String id = (String)getItem(position);
            // Header rows show their one-character text.
            if (isIndexString(id)) {
                // A recycled view is reused only when its id matches a header view; otherwise a
                // header layout is inflated.
                if (view == null || view.getId() != R.id.index_text) {
                    view = inflater.inflate(R.layout.product_list_index_item, null);
                }
                ((TextView) view.findViewById(R.id.index_text)).setText(id);
                // Headers are disabled and given the index background so they act as section
                // labels, not products.
                view.setEnabled(false);
                view.setBackgroundColor(context.getResources().getColor(R.color.product_list_index_background));
            } else {
                // As with headers, a recycled view is reused only when its id matches a product
                // row.
                if (view == null || view.getId() != R.id.product_list_item) {
                    view = inflater.inflate(R.layout.product_list_item, null);
                }

                int range;
                synchronized (this) {
                    if (null != statusListener) {
                        // The preload window is three screens of rows, e.g. 7 visible rows give
                        // 21; with no listener the current range is kept.
                        range = statusListener.getVisibleItemCount() * 3;
                    } else {
                        range = 0;
                    }
                }
                if (range != 0) {
                    preloadRange = range;
                    coverLoader.setPreloadRange(range);
                }

                // An id that no longer resolves is logged and its row is returned unbound.
                MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(id);
                if (item == null) {
                    Log.e("PUBLIS",
                            "ProductListAcitivty::getView() skip because can not get MGOnlineContentsListItem cid=" + id);
                } else {
                    TextViewMultilineEllipse titleText = (TextViewMultilineEllipse) view.findViewById(R.id.title_text);
                    TextView authorText = (TextView) view.findViewById(R.id.author_text);
                    TextViewMultilineEllipse descriptionText = (TextViewMultilineEllipse) view.findViewById(R.id.description_text);
                    ImageView coverImage = (ImageView) view.findViewById(R.id.cover_image);
                    // Registers this row's cover view by position so onHide can release it.
                    imageCache.putImage(position, coverImage);
                    ImageView typeIcon = (ImageView) view.findViewById(R.id.contents_type_icon);
                    ProgressBar itemProgress = (ProgressBar) view.findViewById(R.id.item_progress);
                    Button actionButton = (Button) view.findViewById(R.id.action_button);
                    Button subActionButton = (Button) view.findViewById(R.id.sub_action_button);
                    // Progress and both action buttons are hidden on every bind, since a recycled
                    // row may keep another row's state.
                    if (itemProgress != null) {
                        itemProgress.setVisibility(View.GONE);
                    }
                    if (actionButton != null) {
                        actionButton.setVisibility(View.GONE);
                    }
                    if (subActionButton != null) {
                        subActionButton.setVisibility(View.GONE);
                    }
                    if (titleText != null) {
                        titleText.setText(item.getTitle());
                    }
                    if (authorText != null) {
                        authorText.setText(item.getSubName());
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(item.getLeadingName());
                    }
                    if (typeIcon != null) {
                        ContentsType type = item.getContentsType();
                        ScreenType screenType = ScreenType.SCREEN_TYPE_PRODUCTLIST;
                        StoreUtils.setContentsTypeIcon(typeIcon, type);
                    }
                    if (coverImage != null) {
                        Bitmap bitmap = coverLoader.getBitmap(position);
                        // A cover not yet loaded shows the no-image bitmap and is queued; the
                        // loader's result later schedules a refresh that rebinds this row with the
                        // real bitmap.
                        if (bitmap == null) {
                            coverLoader.requestCover(position);
                            coverImage.setImageBitmap(CoverUtils.getNoImageBitmap(context));
                        } else {
                            coverImage.setImageBitmap(bitmap);
                        }
                    }
                    // Locked contents show the lock view and disable the row.
                    View lockView = view.findViewById(R.id.lock_view);
                    // The enabled state is set on both branches because a recycled row may have
                    // been locked before.
                    if (lockView != null) {
                        if (StoreConfig.isLocked(item)) {
                            lockView.setVisibility(View.VISIBLE);
                            lockView.bringToFront();
                            view.setEnabled(false);
                        } else {
                            lockView.setVisibility(View.GONE);
                            view.setEnabled(true);
                        }
                    }
                    view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.product_list_item_background));

                    if (maxPosition < position) {
                        maxPosition = position;
                    }
                }
            }
            return view;
        }

        /**
         * Coalesces change notifications and delivers them after a short delay.
         */
        @Override
        public synchronized void notifyDataSetChanged() {
            // Removing the pending runnable first means a burst of calls yields one refresh, 400
            // ms after the last call.
            handler.removeCallbacks(notifyRunnable);
            handler.postDelayed(notifyRunnable, 400L);
        }
    }
    
    /**
     * Touches progressBar, so it must be called on the UI thread; the list work runs on a new
     * thread and its result returns through handler.
     */
    final void loadProductList() {
        this.progressBar.setVisibility(View.VISIBLE);
        Thread t = new Thread(new Runnable() {
        	@Override
            public void run() {
                MGContentsManager$ContentsListOperationRunner getIdsOp = new MGContentsManager$ContentsListOperationRunner() {
                	@Override
                    public final int runOnList(final List<MGOnlineContentsListItem> list) {
                        // A missing or empty list posts null, which shows the blank message
                        // instead of rows.
                        if (null == list || list.isEmpty()) {
                            postResult(null);
                            return 0;
                        }
                        ArrayList<String> displayingItemIds = new ArrayList<String>();
                        for (final MGOnlineContentsListItem item : list) {
                            // Only displayable, non-hidden items become rows; ids are kept, and
                            // each row looks its item up again by id.
                            if(StoreUtils.isDisplayable(item) && !item.isHidden()){
                                displayingItemIds.add(item.contentsId);
                            }
                        }
                        // ソート条件のカスタマイズ
                        Collections.sort(displayingItemIds, ProductListConfig.getComparator());
                        // Headers are inserted after sorting, since a new header starts wherever
                        // the index key differs from the previous item's.
                        buildIndexStrings(displayingItemIds);
                        postResult(displayingItemIds);
                        return 0;
                    }
        
                    // Moves to the UI thread; the result is dropped if the activity is finishing.
                    private void postResult(final ArrayList<String> items) {
                        handler.post(new Runnable() {
                        	@Override
                            public void run() {
                                if (!isFinishing()) {
                                    if (null != items && !items.isEmpty()) {
                                        titleView.setVisibility(View.VISIBLE);
                                        titleView.bringToFront();
                                        // The adapter is created once; later loads reuse it and
                                        // replace its items.
                                        if (adapter == null) {
                                            adapter = new ProductListAdapter(
                                                    ProductListActivity.this,
                                                    ((PBApplication)getApplication()).getFileManager());
                                        }
                                        listView.setAdapter(adapter);
                                        // Items are replaced under the adapter lock, the same lock
                                        // getCount and getItem read them under.
                                        synchronized (adapter) {
                                            adapter.items.clear();
                                            adapter.items.addAll(items);
                                        }
                                        // onHide then onShow drops cached covers and row views
                                        // from the old positions and restarts loading with an
                                        // immediate refresh.
                                        adapter.onHide();
                                        adapter.onShow();
                                        listView.setOnItemClickListener(itemClickListener);
                                        listView.setStoreListViewOnScrollListener(scrollListener);
                                        listView.setEnabled(true);
                                        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.default_store_divider_height));
                                        // The progress bar stays while the manager is still
                                        // updating; the observer hides it later.
                                        if (!getPurchaseContentsManager().isContentsListUpdateBusy()) {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    } else {
                                        titleView.setVisibility(View.GONE);
                                        // While the manager is still updating, no blank message is
                                        // set and the progress bar stays.
                                        if (!getPurchaseContentsManager().isContentsListUpdateBusy()) {
                                            // With a network connection the empty list is reported
                                            // as no data, otherwise as a connection failure.
                                            int resId = (com.talbeza.android.sh_bleach.common.NetworkConnection.isNetworkConnected(ProductListActivity.this) ?
                                                    R.string.str_store_full_blank_msg_no_data_2 :
                                                    R.string.str_store_full_blank_msg_connection_failed);
                                            StoreUtils.setupTextListView(ProductListActivity.this, listView, getString(resId));
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        });
                    }
        
                    /**
                     * Inserts an index string before each run of items sharing the same index
                     */
                    private void buildIndexStrings(ArrayList<String> items) {
                        String pretext = null;
                        for (int i=0; i< items.size(); i++) {
                            MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(items.get(i));
                            // An id that no longer resolves counts as an empty key.
                            String text = "";
                            if (item != null) {
                                text = generateIndexString(item);
                            }
                            // E.g. ids a, b, c with keys X, X, Y become X, a, b, Y, c: inserting
                            // at i shifts the current id to i+1, and the extra i++ plus the loop
                            // step move past it.
                            if (pretext == null || !text.equals(pretext)) {
                                pretext = text;
                                items.add(i, text);
                                i++;
                            }
                        }
                    }
                };

                // Hands the operation to the manager, which calls runOnList with its contents
                // list.
                getPurchaseContentsManager().runOnContentsList(getIdsOp);
            }
        });
        // Minimum priority keeps filtering, sorting and lookups from competing with the UI thread.
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }
    
    final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View itemView, int position, long id) {
            // Ignored while no adapter exists or a detail view is already open, so repeated taps
            // cannot stack detail views.
            if (adapter == null || detailView != null) {
                return;
            }
            String item = (String) adapter.getItem(position);
            // Header rows and empty lists do nothing.
            if (null == item || isIndexString(item)) {
                return;
            }
            
            MGOnlineContentsListItem contentsListItem = MGPurchaseContentsManager.getOnlineItem(item);
            // An id that no longer resolves is not treated as locked and still opens a detail
            // view.
            if(contentsListItem != null && StoreConfig.isLocked(contentsListItem)){
                //Locked contents do not open the detail view
                return;
            }
    
            // detail view
            BuildViewInfo info = new BuildViewInfo(
                    ProductListActivity.this,
                    ((PBApplication)getApplication()).getDownloadManager(),
                    ((PBApplication)getApplication()).getFileManager(),
                    ((PBApplication)getApplication()).getDatabaseManager(),
                    getPurchaseContentsManager(),
                    ((PBApplication)getApplication()).getDownloadServiceManager(),
                    ((PBApplication)getApplication()).getTaskManager(),
                    ((PBApplication)getApplication()).getNetworkConnection(),
                    ((PBApplication) getApplication()).getAccountManager(),
                    ((PBApplication) getApplication()).getSyncManager());
            // The detail view receives the content id through label.
            info.label = item;
            detailView = (ContentsDetailView) StoreViewBuilder.getInstance().createView(StoreConfig$StoreScreenType.CONTENTS_DETAIL_VIEW, info);
            rootLayout.addView(detailView);
    
            // Slides the list out and the detail view in; the end callback hides and pauses the
            // list only if the detail view was not closed during the slide.
            AnimationUtils.slideSwapWithListener(listContainer, detailView, -1, new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (detailView != null) {
                        listContainer.setVisibility(View.GONE);
                        pauseLoading();
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationStart(Animation animation) {}
            });
        }
    };
    
    /**
     * Looked up from the application on each call rather than cached.
     */
    final MGPurchaseContentsManager getPurchaseContentsManager() {
        return ((PBApplication)getApplication()).getPurchaseContentsManager();
    }

    /**
     * Keeps the floating title on the section of the row at pos: a header row shows its own text,
     * a product row its computed index key.
     */
    final StoreListView$StoreListOnScrollListener scrollListener = new StoreListView$StoreListOnScrollListener() {
        @Override
        public final void onScroll(int pos) {
            if (adapter != null) {
                String id = (String) adapter.getItem(pos);
                String text = id;
                if (!isIndexString(id)) {
                    MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(id);
                    // A product id that no longer resolves clears the title.
                    text = "";
                    if (item != null) {
                        text = generateIndexString(item);
                    }
                }
                titleView.setText(text);
            }
        }
    };

    /**
     * Matches onKeyDown: back is consumed exactly while the detail view is open.
     */
    @Override
    public final boolean canGoBack() {
        return (detailView != null);
    }

    @Override
    public final boolean handleStartUpNotify(OnStartUpNotifyInterface caller) {
        // Always returns false, so this screen takes no startup notification.
        return false;
    }

    /**
     * Each time the host shows this screen, the network connection is switched to online mode.
     */
    @Override
    public final void onShow() {
        PBApplication pbApp = (PBApplication) getApplication();
        pbApp.getNetworkConnection().switchToOnlineMode();
    }

    @Override
    public final void setLoading(boolean enabled) {
        //何もしない
    }
}
