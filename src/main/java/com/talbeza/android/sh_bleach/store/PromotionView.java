/*
 * Creates the store's promotion screen and handles its lifecycle. The static viewBuilder makes a
 * PromotionView and hands it the managers through setManager, which registers the network
 * observer. It then fills a PromotionHeaderView from the parallel StoreConfig banner arrays, puts
 * that header into the scroll view and appends list banners under the header. Visibility changes
 * map to onResumeView and onStopView, which forward to the header, the list banners and any open
 * detail view. Touching a gallery cover creates a detail view and hands control to it.
 * refreshChildViews tears down the gallery and drops the header, and detaching releases list
 * banners and unregisters the observer.
 */
package com.talbeza.android.sh_bleach.store;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.SLIM;
import com.talbeza.android.sh_bleach.promotion.PBAdView;
import com.talbeza.android.sh_bleach.promotion.PublisEnhancedCreateJsonAd;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.sh_bleach.widget.BackGroundDecoratedFrameLayout;
import com.talbeza.android.util.BitmapUtils;
import com.talbeza.android.widget.ControllableScrollView;
import com.talbeza.netad.Ad;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$NetworkConnectionInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.sh_bleach.promotion.PublisEnhancedCreateJsonAd$JsonType;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$NetworkConnectionInfo$NotifyType;

class PromotionView extends StoreScreenBaseView {
  /**
   * Returns a fully wired screen for PROMOTION_VIEW; the order of steps in buildView matters
   * because later steps read fields set by earlier ones.
   */
  static final StoreViewBuilder.ViewBuilder viewBuilder = new StoreViewBuilder.ViewBuilder() {
    /**
     * {@inheritDoc}
     */
    @Override
    public final StoreConfig$StoreScreenType getScreenType() {
      return StoreConfig$StoreScreenType.PROMOTION_VIEW;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo info) {

      final PromotionView view = new PromotionView(info.context);
      // Must run before the header is set up, because the header copies networkConnection,
      // purchaseContentsManager and fileManager from this view just below.
      view.setManager(info.downloadManager
                     ,info.fileManager
                     ,info.databaseManager
                     ,info.purchaseContentsManager
                     ,info.downloadServiceManager
                     ,info.taskManager
                     ,info.networkConnection
                     ,info.accountManager
                     ,info.syncManager);

      // HeaderView生成
      view.headerView = new PromotionHeaderView(view.context);
      // HeaderViewの初期化
      PromotionHeaderView header = view.headerView;
      header.networkConnection = view.networkConnection;
      header.purchaseContentsManager = view.purchaseContentsManager;
      header.fileManager = view.fileManager;
      // The header's own observer is added here and removed in the header's onDetachedFromWindow.
      header.networkConnection.addObserver(header.networkObserver);
      // bannerLayoutIds, bannerImagePaths, bannerTypes and bannerAdUrls are read by the same
      // index, so each needs at least bannerLayoutIds.length entries. Each id must name a view in
      // the header layout whose class matches its type, or the casts below fail.
      for (int i = 0; i < StoreConfig.bannerLayoutIds.length; ++i) {
        int viewId = StoreConfig.bannerLayoutIds[i];
        String defaultImagePath = StoreConfig.bannerImagePaths[i];
        PromotionHeaderView.PromotionBannerType type = StoreConfig.bannerTypes[i];
        String adUrl = SLIM.getStagingUrl(StoreConfig.bannerAdUrls[i]);
        switch (type) {
          case BANNER_DEFAULT: {
            PBAdView bannerView = (PBAdView) header.headerLayout.findViewById(viewId);
            // A ".json" suffix loads a local JSON ad from assets. Any other path is decoded as a
            // bitmap and wrapped in a border view. An IOException is only printed, and the banner
            // still gets its URL and starts loading.
            if (defaultImagePath.endsWith(".json")) {
              try {
                bannerView.setDefaultLocalAdJson(defaultImagePath,
                    header.context.getAssets().open(defaultImagePath),
                    PublisEnhancedCreateJsonAd$JsonType.AUTO);
              } catch (IOException e) {
                e.printStackTrace();
              }
            } else {
              Bitmap bmp = BitmapUtils.decodeAsset(header.context, defaultImagePath);
              bannerView.setDefaultView(StoreUtils.createBorderView(header.context, bmp));
            }
            bannerView.setUrl(adUrl, PublisEnhancedCreateJsonAd$JsonType.AUTO);
            bannerView.startLoading();
            // Registering the banner in adViews is what lets the header's resume, pause, detach
            // and network observer reach it.
            header.adViews.add(bannerView);
            break;
          }
          case BANNER_SWITCH: {
            AdViewFlipper flipper = (AdViewFlipper) header.headerLayout.findViewById(viewId);
            flipper.baseUrl = adUrl;
            // Slots 0 to 2 are checked for a cached ad. Each one found is loaded and raises
            // failCount; this is skipped entirely while cacheDisabled is set.
            if (!flipper.cacheDisabled) {
              // キャッシュ済みの画像を読み込む
              for (int slot = 0; slot < 3; slot++) {
                String cachePath = flipper.buildCacheIdentifier(slot);
                if (AdViewFlipper.hasCachedAd(cachePath)) {
                  flipper.loadAd(cachePath);
                  flipper.failCount++;
                }
              }
            }
            if (defaultImagePath != null) {
              // Cached slots are counted again to decide on the default image. For example, with 2
              // of 3 cached, the default is shown; with all 3 cached, or a null path, it is
              // skipped with a log line.
              int cachedCount = 0;
              for (int slot = 0; slot < 3; slot++) {
                if (AdViewFlipper.hasCachedAd(flipper.buildCacheIdentifier(slot))) {
                  cachedCount++;
                }
              }
              if (cachedCount < 3) {
                flipper.showImage(defaultImagePath);
              } else {
                Log.e("PUBLIS", "### setDefaultImage skip. file_name == null or cache is exist!!");
              }
            } else {
              Log.e("PUBLIS", "### setDefaultImage skip. file_name == null or cache is exist!!");
            }
            // A reload is requested whether or not cached ads or a default image were used.
            flipper.reloadAd();
            header.flipperViews.add(flipper);
            break;
          }
          case BANNER_GALLERY:
            // Only one gallery is kept; a later BANNER_GALLERY entry would replace this reference.
            header.coverGalleryView = (CoverGalleryView) header.headerLayout.findViewById(viewId);
            header.coverGalleryView.bind(header.purchaseContentsManager,
                header.networkConnection, header.fileManager);
            // Only the first config whose viewId matches is applied. If none matches,
            // the gallery is never loaded.
            for (StoreConfig$CoverGalleryConfig config : StoreConfig.coverGalleryConfigs) {
              if (config.imageResId == viewId) {
                header.coverGalleryView.listCreateType = config.createType;
                header.coverGalleryView.tagGroupType = config.tagGroupType;
                header.coverGalleryView.tagId = config.tagName;
                header.coverGalleryView.refresh();
                break;
              }
            }
            break;
          default:
            break;
        }
      }
      // ヘッダーに配置した内容でイベントリスナーを持つ必要があるものを設定する
      if (view.headerView.coverGalleryView != null) {
        // Done after the loop because coverGalleryView stays null when no BANNER_GALLERY entry
        // exists.
        view.headerView.coverGalleryView.touchListener = view.touchListener;
      }

      // ヘッダをScrollViewへ追加
      view.scrollView.addView(view.headerView);

      // リストの広告バナーを生成しScrollViewへ追加
      for (int i = 0; i < StoreConfig.listImagePaths.length; ++i) {
        // listImagePaths and listAdUrls are read by the same index. Each banner is added to the
        // header, which is already in the scroll view, so the banners stack below the header
        // layout in order.
        PromotionView.UnFocusedPBAdView adView =
                view.new UnFocusedPBAdView(view.context);
        adView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        Resources res = view.context.getResources();
        // One dimension is applied as padding on all four sides.
        int padding = res.getDimensionPixelSize(R.dimen.common_store_promotion_list_banner_margin);
        adView.setPadding(padding, padding, padding, padding);

        String imagePath = StoreConfig.listImagePaths[i];
        if (imagePath.endsWith(".json")) {
          try {
            adView.setDefaultLocalAdJson(imagePath, view.context.getAssets().open(imagePath),
                PublisEnhancedCreateJsonAd$JsonType.AUTO);
          } catch (IOException e) {
            e.printStackTrace();
          }
        } else {
          Bitmap bmp = BitmapUtils.decodeAsset(view.context, imagePath);
          View border = StoreUtils.createBorderView(view.context, bmp);
          adView.setDefaultView(border);
        }

        // The ad URL goes through the same SLIM.getStagingUrl mapping as the header banners.
        adView.setUrl(com.talbeza.android.sh_bleach.common.SLIM.getStagingUrl(StoreConfig.listAdUrls[i]),(PublisEnhancedCreateJsonAd$JsonType.AUTO));
        adView.startLoading();
        view.headerView.addView(adView);
        view.unfocusedAdViews.add(adView);
      }

      // 背景レイアウトを非表示にする
      view.backgroundLayout.setVisibility(View.GONE);

      // The parent view passed in the build info is stored as-is.
      view.externalParentView=info.parentView;

      return view;
    }

  };

  private TextView titleView;
  private LinearLayout rootLayout;
  BackGroundDecoratedFrameLayout backgroundLayout;
  ControllableScrollView scrollView;
  private LayoutInflater layoutInflater;
  // HeaderView
  PromotionHeaderView headerView;
  ContentsDetailView detailView;
  final Context context;
  final ArrayList<PromotionView.UnFocusedPBAdView> unfocusedAdViews;
  /**
   * Restarts only the list banners. Header banners are reloaded by the header's own observer, and
   * nothing happens once the base view marks this screen detached.
   */
  private final Observer networkObserver = new Observer() {
    @Override
    public void update(Observable observable, Object data) {
      // 画面が現在非アクティブの場合は何もしない。
      if (detached) return;
      ObserverNotificationInfo info = (ObserverNotificationInfo) data;
      if (info.observerType == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER
          && info.networkConnectionInfo.notifyType
              == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.NETWORK_CONNECTED) {
        for (PromotionView.UnFocusedPBAdView unfocusedAdView : unfocusedAdViews) {
          unfocusedAdView.startLoading();
        }
      }
    }
  };

  /**
   * リスト内の広告バナークラス
   */
  class UnFocusedPBAdView extends PBAdView {
    public UnFocusedPBAdView(Context context) {
      super(context);
    }

    /**
     * 広告受信後、子Viewをフォーカス不能とする。
     */
    @Override
    public void onAdReceived(Ad ad) {
      // Once the superclass has installed the received ad, its child views are made unfocusable.
      super.onAdReceived(ad);
      hasCachedAd();
    }

    /**
     * デフォルトView設定後、子Viewをフォーカス不能とする。
     */
    @Override
    public void setDefaultView(View view) {
      super.setDefaultView(view);
      hasCachedAd();
    }

    /**
     * 再帰的走査によるフォーカス不能化を行う
     *
     * @param v フォーカス不能とするview
     */
    private void disableFocus(View v){
      // ImageViews are treated as leaves. Any other view is cast to ViewGroup and its children are
      // handled first, then the view itself loses both focus modes.
      if(!(v instanceof ImageView)){
        int childCount = ((ViewGroup)v).getChildCount();
        if(childCount != 0){
          for(int i=0;i<childCount;i++){
            disableFocus(((ViewGroup)v).getChildAt(i));
          }
        }
      }
      v.setFocusable(false);
      v.setFocusableInTouchMode(false);
    }

    /**
     * 子Viewを順に走査し、フォーカス不能化を行う
     */
    private void hasCachedAd() {
      // The walk ends at the first null child rather than skipping it.
      for (int i = 0; i < getChildCount(); i++) {
        View v = getChildAt(i);
        if (v != null) {
          disableFocus(v);
        } else {
          break;
        }
      }
      return;
    }
  }

  /**
   * Given to the cover gallery by the builder; each touched cover opens a new detail screen for
   * that item.
   */
  final CoverGalleryTouchListener touchListener = new CoverGalleryTouchListener()
  {
    @Override
    public final void onCoverTouched(MGOnlineContentsListItem item) {
      StoreViewBuilder.BuildViewInfo info = new StoreViewBuilder.BuildViewInfo(context
                                           ,downloadManager
                                           ,fileManager
                                           ,databaseManager
                                           ,purchaseContentsManager
                                           ,downloadServiceManager
                                           ,taskManager
                                           ,networkConnection
                                           ,accountManager
                                           ,syncManager);
      // The touched item's contentsId is the label that selects what the detail screen shows.
      info.label=item.contentsId;
      // Each touch replaces detailView, so only the most recent detail screen is reached by later
      // resume and stop calls.
      detailView = (ContentsDetailView) StoreViewBuilder.getInstance().createView(StoreConfig$StoreScreenType.CONTENTS_DETAIL_VIEW, info);

      // This screen stops, and the detail resumes, only if the detail view was actually added.
      if (addChildView(detailView)) {
        detailView.setVisibility(View.VISIBLE);
        // Stopping first matters: onStopView also stops the detailView just assigned, so the
        // following onResumeView must come after it to leave the detail running.
        onStopView();
        detailView.onResumeView();
      }
    }
  };

  // コンストラクタ
  public PromotionView(Context context) {
    super(context);
    this.context = context;
    // scrollViewに追加したPBAdViewをリスト
    unfocusedAdViews = new ArrayList<UnFocusedPBAdView>();
    // Both constructors set context before this call, because it is used here to get the inflater.
    findParentView();
  }

  public PromotionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    // scrollViewに追加したPBAdViewをリスト
    unfocusedAdViews = new ArrayList<UnFocusedPBAdView>();
    findParentView();
  }

  private void findParentView() {

    setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                                                 FrameLayout.LayoutParams.FILL_PARENT));
    layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with no parent and added as the only child; the title, background and scroll view
    // are looked up inside it.
    rootLayout = (LinearLayout) layoutInflater.inflate(R.layout.promotion_view_common_store_window_layout,  null);
    titleView = (TextView) rootLayout.findViewById(R.id.store_screen_title);
    backgroundLayout= (BackGroundDecoratedFrameLayout) rootLayout.findViewById(R.id.store_screen_background);
    scrollView=(ControllableScrollView)rootLayout.findViewById(R.id.common_store_window_layout_contents_scrollview);
    addView(rootLayout);
  }

  /**
   * @see com.talbeza.android.sh_bleach.store.StoreScreenBaseView#onResumeView()
   */
  @Override
  public final void onResumeView() {
    // HeaderViewへResumeを流す。
    headerView.resume();
    // リスト広告バナーにresumeを流す。
    for (UnFocusedPBAdView v : unfocusedAdViews) {
      // The header, the list banners and any detail view opened earlier are all resumed together.
      v.showAd();
    }
    // コンテンツ説明ビューに流す。
    if(null != detailView){
      detailView.onResumeView();
    }
    return;
  }

  /**
   * @see com.talbeza.android.sh_bleach.store.StoreScreenBaseView#onPauseView()
   */
  @Override
  public final void onPauseView() {
    // Does nothing; banners are paused only through onStopView.
    return;
  }

  /**
   * @see com.talbeza.android.sh_bleach.store.StoreScreenBaseView#onStopView()
   */
  @Override
  public final void onStopView() {
    // HeaderViewへstopを流す。
    headerView.pause();
    // リスト広告バナーにpauseを流す。
    for (UnFocusedPBAdView v : unfocusedAdViews) {
      v.pause();
    }
    // コンテンツ説明ビューに流す。
    if(null != detailView){
      detailView.onStopView();
    }
  }

  @Override
  public final void refreshChildViews() {
    // The base refresh runs first, then the gallery is torn down. After this, headerView is null.
    super.refreshChildViews();

    if (null != headerView) {
      PromotionHeaderView header = headerView;
      if (header.coverGalleryView != null) {
        // カバーギャラリーを停止し、参照を解放する
        CoverGalleryView gallery = header.coverGalleryView;
        // The gallery is hidden, its adapter is cleared, and listeners and manager references are
        // set to null, so it no longer points at this screen's managers.
        gallery.hide();
        gallery.clearAdapter();
        gallery.setOnItemClickListener(null);
        gallery.setOnItemSelectedListener(null);
        gallery.purchaseManager = null;
        gallery.fileManager = null;
        gallery.networkConnection = null;
        gallery.touchListener = null;
        gallery.tagId = null;
        gallery.contentIds = null;
        header.coverGalleryView = null;
      }
      headerView=null;
    }
  }

  @Override
  public void onDetachedFromWindow() {
    // 各バナーにreleaseを流す。
    for (PromotionView.UnFocusedPBAdView v : unfocusedAdViews) {
      v.release();
    }
    // Checked because setManager may never have run on this instance, leaving networkConnection
    // unset.
    if (networkConnection != null) {
      networkConnection.deleteObserver(networkObserver);
    }
    super.onDetachedFromWindow();
  }

  @Override
  public void setManager(MGDownloadManager downloadManager
                        ,MGFileManager fileManager
                        ,MGDatabaseManager databaseManager
                        ,MGPurchaseContentsManager purchaseContentsManager
                        ,MGDownloadServiceManager downloadServiceManager
                        ,MGTaskManager taskManager
                        ,NetworkConnection networkConnection
                        ,MGAccountManager accountManager
                        ,SyncManager syncManager) {

    super.setManager(downloadManager
                    ,fileManager
                    ,databaseManager
                    ,purchaseContentsManager
                    ,downloadServiceManager
                    ,taskManager
                    ,networkConnection
                    ,accountManager
                    ,syncManager);
    // Registered on every setManager call; onDetachedFromWindow removes it.
    this.networkConnection.addObserver(networkObserver);
  }

  @Override
  public void setVisibility(int visibility){
    super.setVisibility(visibility);

    // Any visibility other than VISIBLE stops the screen, including its header, list banners and
    // detail view.
    if (visibility==View.VISIBLE) {
      onResumeView();
    } else {
      onStopView();
    }
  }
}
