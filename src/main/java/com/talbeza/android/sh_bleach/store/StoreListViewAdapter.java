/*
 * Builds store list rows from a list of ContentIdWithIndex entries, drawing index headers and item
 * rows with titles, author, price and look-inside buttons, download progress and cover. Row and
 * button taps go through per-view touch listeners that record the ACTION_DOWN in shared fields and
 * call the matching listener on ACTION_UP. Covers come from a LocalCoverBitmapLoader that asks,
 * through StoreListViewAdapter$7, for the center of the visible range reported by the
 * StoreListView status listener. notifyDataSetChanged is delayed 400 ms and skipped while the list
 * scrolls; onShow starts loading and refreshes at once, and onHide releases covers and image
 * views.
 */
package com.talbeza.android.sh_bleach.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.bookshelf.ShelfUtils;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.sh_bleach.util.CoverUtils;
import com.talbeza.android.sh_bleach.util.LocalCoverBitmapLoader;
import com.talbeza.android.sh_bleach.util.WeakSaveImageView;
import com.talbeza.android.sh_bleach.widget.TextViewMultilineEllipse;

import java.util.List;

public class StoreListViewAdapter
  extends StoreListView$StoreListViewBaseAdapter
{
  /**
   * The three click listeners are called by the touch listeners on ACTION_UP, so each must be set
   * before its row or button can be tapped.
   */
  StoreCommon$OnPriceButtonClickedListener priceButtonClickedListener = null;
  StoreListViewAdapter$OnListSelectedListener listSelectedListener = null;
  StoreCommon$OnLookInsideButtonClickedListener lookInsideButtonClickedListener = null;
  /**
   * One saved ACTION_DOWN per target kind, shared by every row: a DOWN on another row overwrites
   * it, and UP or CANCEL may set it to null.
   */
  StoreListViewAdapter$SavedTouchDownEvent priceTouchDownEvent = new StoreListViewAdapter$SavedTouchDownEvent();
  StoreListViewAdapter$SavedTouchDownEvent lookInsideTouchDownEvent = new StoreListViewAdapter$SavedTouchDownEvent();
  StoreListViewAdapter$SavedTouchDownEvent listTouchDownEvent = new StoreListViewAdapter$SavedTouchDownEvent();
  /**
   * Set and read under this adapter's lock; it is null until StoreListView.setAdapter runs and
   * becomes null again after release.
   */
  StoreListView$ListViewStatusListener statusListener = null;
  final SyncManager syncManager;
  /**
   * Cover preload range, which starts at 10 and becomes three times the visible row count once
   * views are recycled; it is also the cover cache capacity.
   */
  volatile int loadRange = 10;
  /**
   * Highest position drawn since the last onHide.
   */
  private volatile int maxPosition = 0;
  /**
   * Created on the constructing thread, which needs a Looper; the delayed refresh runs on that
   * thread.
   */
  private final Handler handler = new Handler();
  /**
   * The same instance is reused for every post, so removeCallbacks can cancel a pending refresh.
   */
  private final Runnable notifyRunnable = new StoreListViewAdapter$6(this);
  private final int layoutId;
  private final Context context;
  private final LayoutInflater inflater;
  private final List<StoreListViewAdapter$ContentIdWithIndex> contents;
  /**
   * Tracks the cover ImageView shown for each position; onHide empties it.
   */
  private final WeakSaveImageView imageViews;
  private final MGPurchaseContentsManager purchaseManager;
  private final MGFileManager fileManager;
  private final LocalCoverBitmapLoader coverLoader;
  private final LocalCoverBitmapLoader.LocalCoverBitmapLoaderInterface coverLoaderInterface = new StoreListViewAdapter$7(this);
  
  public StoreListViewAdapter(Context context, int layoutId, List<StoreListViewAdapter$ContentIdWithIndex> contents, MGFileManager fileManager, MGPurchaseContentsManager purchaseManager, SyncManager syncManager)
  {
    this.contents = contents;
    this.context = context;
    this.layoutId = layoutId;
    this.inflater = ((LayoutInflater)this.context.getSystemService("layout_inflater"));
    this.fileManager = fileManager;
    this.purchaseManager = purchaseManager;
    this.syncManager = syncManager;
    // Loading starts at once; onHide releases the loader and onShow starts it again.
    this.coverLoader = new LocalCoverBitmapLoader(fileManager, this.coverLoaderInterface);
    this.coverLoader.startLoading();
    this.imageViews = new WeakSaveImageView();
  }
  
  // Position in the middle of the currently visible range
  final int getCenterPosition()
  {
    int center = 0;
    
    // With a first visible position of 10 and 7 visible rows, the center is 10 + 3 = 13; with no
    // status listener the result is 0. Locks are taken in the order adapter, then the view's
    // scrollLock; StoreListView releases scrollLock before calling into the adapter, so the two
    // are never taken in reverse.
    synchronized (this) {
      if (this.statusListener == null) {
        return 0;
      }
      int first = this.statusListener.getFirstVisiblePosition();
      int count = this.statusListener.getVisibleItemCount();
      center = first + count / 2;
      return center;
    }
  }
  
  /**
   * Index rows need only their header text. Item rows are rebound in full each time, because a
   * recycled view still carries the listeners and cover of the row it showed before.
   */
  public View getView(int position, View convertView, ViewGroup parent)
  {
    if (getItemViewType(position) == StoreListViewAdapter$ViewType.INDEX.ordinal())
    {
      View indexView = convertView;
      if (convertView == null) {
        indexView = this.inflater.inflate(R.layout.store_list_index_item, null);
      }
      ((TextView)indexView.findViewById(R.id.index_text)).setText(this.contents.get(position).indexName);
      indexView.setEnabled(false);
      
      indexView.setBackgroundColor(this.context.getResources().getColor(R.color.category_area_background));
      
      convertView = indexView;
    }
    else
    {
      View itemView = convertView;
      if (convertView == null)
      {
        itemView = this.inflater.inflate(this.layoutId, null);
      }
      else
      {
        // Only recycled views update the preload range: with 6 visible rows it becomes 18, which
        // is stored in loadRange and passed to the cover loader. With no listener or no visible
        // rows, range stays 0 and nothing changes.
        int range = 0;
        synchronized (this)
        {
          if (this.statusListener != null)
          {
            int visibleCount = this.statusListener.getVisibleItemCount();
            range = visibleCount * 3;
          }
        }
        if (range != 0) {
          this.coverLoader.setPreloadRange((this.loadRange = range));
        }
      }
      MGOnlineContentsListItem item = (MGOnlineContentsListItem)getItem(position);
      // A null item leaves the view as inflated or recycled, with no new data or listeners.
      if (item != null)
      {
        View overlayView = itemView.findViewById(R.id.store_listitem_alpha_view);
        boolean touchEnabled;
        // Rows whose layout has no overlay view always accept touches; where there is one, locked
        // items show it on top and lose every touch listener.
        if (overlayView != null)
        {
          if (StoreConfig.isLocked(item))
          {
            overlayView.setVisibility(View.VISIBLE);
            overlayView.bringToFront();
            touchEnabled = false;
          }
          else
          {
            overlayView.setVisibility(View.GONE);
            touchEnabled = true;
          }
        }
        else {
          touchEnabled = true;
        }
        if (touchEnabled) {
          // A new listener on each bind carries this row's position and item, so a recycled view
          // never reports the item it showed before; setting null removes the previous row's
          // listener.
          itemView.setOnTouchListener(new StoreListViewAdapter$1(this, position, item));
        } else {
          itemView.setOnTouchListener(null);
        }
        TextViewMultilineEllipse titleView = (TextViewMultilineEllipse)itemView.findViewById(R.id.store_top_title);
        TextViewMultilineEllipse displayTitleView = (TextViewMultilineEllipse)itemView.findViewById(R.id.store_top_series_title);
        TextView authorView = (TextView)itemView.findViewById(R.id.store_contents_author);
        TextViewMultilineEllipse descriptionView = (TextViewMultilineEllipse)itemView.findViewById(R.id.store_contents_description);
        ImageView coverView = (ImageView)itemView.findViewById(R.id.BookCover);
        // Records which ImageView shows this position, so onHide can release them all.
        this.imageViews.putImage(position, coverView);
        ImageView typeIconView = (ImageView)itemView.findViewById(R.id.store_top_category_icon);
        ProgressBar downloadProgressBar = (ProgressBar)itemView.findViewById(R.id.store_progree_bar);
        Button priceButton = (Button)itemView.findViewById(R.id.store_price_button);
        ProgressBar priceProgressBar = (ProgressBar)itemView.findViewById(R.id.store_subs_price_progressBar);
        Button lookInsideButton = (Button)itemView.findViewById(R.id.store_lookinside_button);
        if (priceProgressBar != null) {
          priceProgressBar.setVisibility(View.GONE);
        }
        if (priceButton != null)
        {
          if (item.isAutoRenewable())
          {
            MGOnlineContentsListItem.AutoRenewable autoRenewable = StoreUtils.getAutoRenewable(item);
            // While subscription info is not yet synced, an observer is passed that unregisters
            // itself once that sync reports a state other than SYNC_START; once synced, null is
            // passed.
            if (!syncManager.isSynced(SyncConfig$SyncType.SUBSCRIPTION_INFO)) {
              StoreUtils.updatePriceButton(context, priceButton, priceProgressBar, item, StoreUtils.ScreenType.SCREEN_TYPE_PRODUCTLIST, autoRenewable, syncManager, new StoreListViewAdapter$2(this));
            } else {
              StoreUtils.updatePriceButton(context, priceButton, priceProgressBar, item, StoreUtils.ScreenType.SCREEN_TYPE_PRODUCTLIST, autoRenewable, syncManager, null);
            }
          }
          else
          {
            Context ctx = context;
            StoreUtils.ScreenType screenType = StoreUtils.ScreenType.SCREEN_TYPE_PRODUCTLIST;
            StoreUtils.updatePriceButton(ctx, priceButton, priceProgressBar, item, screenType, MGOnlineContentsListItem.AutoRenewable.NONE, syncManager, null);
          }
          if (touchEnabled)
          {
            priceButton.setOnTouchListener(new StoreListViewAdapter$3(this, position, item));
          }
          else
          {
            priceButton.setOnTouchListener(null);
            // Locked rows also get a disabled price button with no listener.
            priceButton.setEnabled(false);
          }
        }
        if (lookInsideButton != null)
        {
          Context ctx = context;
          StoreUtils.ScreenType lookInsideScreenType = StoreUtils.ScreenType.SCREEN_TYPE_PRODUCTLIST;
          StoreUtils.updateLookInsideButton(ctx, lookInsideButton, item);
          if (touchEnabled)
          {
            lookInsideButton.setOnTouchListener(new StoreListViewAdapter$4(this, position, item));
          }
          else
          {
            lookInsideButton.setOnTouchListener(null);
            lookInsideButton.setEnabled(false);
          }
        }
        if (titleView != null) {
          titleView.setText(item.getTitle());
        }
        // Falls back to the item's title when no display title exists for its contents id.
        if (displayTitleView != null)
        {
          String displayTitle = ShelfUtils.getDisplayTitle(item.contentsId);
          if (displayTitle == null) {
            displayTitle = item.getTitle();
          }
          displayTitleView.setText(displayTitle);
        }
        if (authorView != null) {
          authorView.setText(item.getSubName());
        }
        if (descriptionView != null) {
          descriptionView.setText(item.getLeadingName());
        }
        if (downloadProgressBar != null) {
          // The bar shows the current progress only while StoreListViewAdapter$5 finds the item
          // downloading, queued or waiting.
          if (item.checkStatus(new StoreListViewAdapter$5(this, item)))
          {
            downloadProgressBar.setProgress(item.getDownloadProgress());
            downloadProgressBar.setVisibility(View.VISIBLE);
          }
          else
          {
            downloadProgressBar.setVisibility(View.GONE);
          }
        }
        if (typeIconView != null)
        {
          MGOnlineContentsListItem.ContentsType contentsType = item.getContentsType();
          StoreUtils.ScreenType iconScreenType = StoreUtils.ScreenType.SCREEN_TYPE_PRODUCTLIST;
          StoreUtils.setContentsTypeIcon(typeIconView, contentsType);
        }
        if (coverView != null)
        {
          // On a cache miss the cover is requested and a placeholder is shown. When the cover
          // loads, the loader's result triggers a delayed refresh, and the next getView finds the
          // bitmap.
          Bitmap bitmap = this.coverLoader.getBitmap(position);
          if (bitmap != null)
          {
            coverView.setImageBitmap(bitmap);
          }
          else
          {
            this.coverLoader.requestCover(position);
            Context ctx = context;
            Bitmap defaultBitmap = CoverUtils.getNoImageBitmap(ctx);
            coverView.setImageBitmap(defaultBitmap);
          }
        }
      }
      convertView = itemView;
      if (this.maxPosition < position) {
        this.maxPosition = position;
      }
    }
    return convertView;
  }
  
  public final StoreListViewAdapter$ContentIdWithIndex getContentIdWithIndex(int position)
  {
    // Locked so the lookup cannot interleave with updateContents; an out-of-range position throws
    // IndexOutOfBoundsException from List.get.
    synchronized (this) {
      StoreListViewAdapter$ContentIdWithIndex contentIdWithIndex = this.contents.get(position);
      return contentIdWithIndex;
    }
  }
  
  public final void onHide()
  {
    // Drops the cover views and loaded covers, which are keyed by position; StoreListView calls
    // this when it is detached, hidden or paused.
    this.imageViews.releaseAll();
    this.coverLoader.release();
    this.maxPosition = 0;
  }
  
  public final void setListViewStatusListener(StoreListView$ListViewStatusListener listener)
  {
    synchronized (this)
    {
      this.statusListener = listener;
      return;
    }
  }
  
  final void updateContents(List<StoreListViewAdapter$ContentIdWithIndex> list)
  {
    // Replaces the entries in the same list object that was passed to the constructor. onHide
    // followed by onShow discards covers loaded for the old positions, restarts the loader and
    // refreshes the list at once.
    synchronized (this)
    {
      this.contents.clear();
      this.contents.addAll(list);
      onHide();
      onShow();
      return;
    }
  }
  
  public final void onShow()
  {
    // Uses the superclass notify, so this refresh is immediate and is not skipped while scrolling.
    this.coverLoader.startLoading();
    super.notifyDataSetChanged();
  }
  
  public int getCount()
  {
    synchronized (this) {
      int count = this.contents.size();
      return count;
    }
  }
  
  public Object getItem(int position)
  {
    String contentId;
    // Only the id lookup is locked; the item itself is fetched from MGPurchaseContentsManager
    // outside the lock.
    synchronized (this) {
      contentId = this.contents.get(position).contentId;
    }
    return MGPurchaseContentsManager.getOnlineItem(contentId);
  }
  
  public long getItemId(int position)
  {
    // Positions double as ids, so ids shift whenever updateContents changes the list.
    return position;
  }
  
  public int getItemViewType(int position)
  {
    // Header entries map to INDEX and all others to NORMAL, the two types counted by
    // getViewTypeCount.
    if (this.contents.get(position).isIndex) {
      return StoreListViewAdapter$ViewType.INDEX.ordinal();
    }
    return StoreListViewAdapter$ViewType.NORMAL.ordinal();
  }
  
  public int getViewTypeCount()
  {
    return StoreListViewAdapter$ViewType.values().length;
  }
  
  // Delays the refresh so that bursts of change notifications are merged
  public synchronized void notifyDataSetChanged()
  {
    // For example, calls at 0 ms and 300 ms leave only the second post, so StoreListViewAdapter$6
    // runs once, at 700 ms. StoreListView's idle handling and the cover loader's results both come
    // through here.
    this.handler.removeCallbacks(this.notifyRunnable);
    this.handler.postDelayed(this.notifyRunnable, 400L);
  }
  
  void notifyDataSetChangedImmediately()
  {
    // Bypasses the delay; StoreListViewAdapter$6 calls it after checking that the list is not
    // scrolling.
    super.notifyDataSetChanged();
  }
}
