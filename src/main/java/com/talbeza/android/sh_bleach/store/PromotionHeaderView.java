/*
 * Builds a vertical header that inflates a promotion layout and drives the banners another class
 * puts into its lists: PBAdView banners, AdViewFlipper rotators and one optional cover gallery.
 * Window visibility changes go to resume() and pause(), which restart or freeze each banner.
 * pause() also saves the order of each flipper's children in viewEntries and removes them, and
 * resume() replays those entries. A network observer reloads every registered banner when a
 * connection returns. Detaching releases all banners, clears flipper state and unregisters that
 * observer from networkConnection, so networkConnection must be set before then.
 */
package com.talbeza.android.sh_bleach.store;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.promotion.PBAdView;
import com.talbeza.android.util.ImageViewUtil;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$NetworkConnectionInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$NetworkConnectionInfo$NotifyType;

/**
 * View that contains banner ads and cover gallery.
 */
class PromotionHeaderView extends LinearLayout {
  /**
   * Kept so init() and later code can reach system services and assets; each constructor assigns
   * it before calling init().
   */
  final Context context;
  private LayoutInflater layoutInflater;
  LinearLayout headerLayout;
  NetworkConnection networkConnection;
  MGPurchaseContentsManager purchaseContentsManager;
  MGFileManager fileManager;
  CoverGalleryView coverGalleryView;

  // バナーのリスト
  final ArrayList<PBAdView> adViews = new ArrayList<PBAdView>();
  final ArrayList<AdViewFlipper> flipperViews = new ArrayList<AdViewFlipper>();

  public PromotionHeaderView(Context context) {
    super(context);
    this.context = context;
    init();
  }

  public PromotionHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    init();
  }

  private void init() {
    setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    setOrientation(LinearLayout.VERTICAL);

    layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with no parent, so the XML root's layout params are not applied; it becomes the
    // first child of this vertical layout.
    headerLayout = (LinearLayout)layoutInflater.inflate(R.layout.store_promotion_header, null);
    addView(headerLayout);
  }

  /**
   * Reacts only to a NETWORK_CONNECTED notification of the network connection type and ignores all
   * others; data is cast without a check, so the observable must pass an ObserverNotificationInfo.
   */
  final Observer networkObserver = new Observer() {
    @Override
    public void update(Observable observable, Object data) {
      ObserverNotificationInfo info = (ObserverNotificationInfo) data;
      if (info.observerType == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER
          && info.networkConnectionInfo.notifyType
              == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.NETWORK_CONNECTED) {
        for (PBAdView pbAdView : adViews) {
          pbAdView.startLoading();
        }
        for (AdViewFlipper flipperView : flipperViews) {
          flipperView.reloadAd();
        }
      }
    }
  };

  final void resume() {
    // 各バナーにresumeを流す。
    for (PBAdView v : adViews) {
      v.showAd();
    }
    for (AdViewFlipper f : flipperViews) {
      // The paused flag makes resume a no-op for a flipper that pause() never froze, so repeated
      // VISIBLE events don't replay its entries twice.
      if (f.paused) {
        f.paused = false;
        f.cacheDisabled = true;
        // Entries are replayed in the order pause() saved, starting with the view that was
        // showing. Ad entries show their ad again and raise failCount. Other entries look up
        // pendingImages by their Long key and are shown only when an image path is recorded.
        for (Pair<View, Long> entry : f.viewEntries) {
          if (entry.first instanceof AdViewFlipper.FlipperAdView) {
            f.failCount++;
            ((PBAdView)entry.first).showAd();
          } else {
            String pendingImage = f.pendingImages.get(entry.second);
            if (pendingImage != null) {
              f.showImage(pendingImage);
            }
          }
        }
        f.cacheDisabled = false;
        // Flipping restarts only after all entries have been replayed, and the flipper is redrawn.
        f.startFlipping();
        f.invalidate();
      }
    }

    // カバーギャラリーを再開する
    if (coverGalleryView != null) {
      coverGalleryView.show();
    }
  }

  final void pause() {
    // 各バナーにpauseを流す。
    for (PBAdView v : adViews) {
      v.pause();
    }
    for (AdViewFlipper f : flipperViews) {
      // Guard so that a second pause without a resume does not rebuild viewEntries from an already
      // emptied flipper.
      if (!f.paused) {
        f.paused = true;
        f.stopFlipping();
        int childCount = f.getChildCount();
        if (childCount > 0) {
          // 現在表示されているviewは先頭に持ってくる。
          // そのあとには、現在表示されているviewの次に表示されているviewを持ってくる。
          // 以降、順に辿っていく。
          ArrayList<Pair<View, Long>> update = new ArrayList<Pair<View, Long>>();
          View current = f.getCurrentView();
          Pair<View, Long> entry = f.findEntry(current);
          if (entry != null) {
            update.add(0, entry);
          }
          // shift stays -1 until the current view is reached. Views before it are appended, and
          // views after it are inserted from index 1 onward. For example, children A,B,C,D with C
          // showing give C,D,A,B. If the current view has no entry, it is skipped before the
          // equals test, so the result is plain child order.
          int shift = -1;
          for (int i = 0; i < childCount; ++i) {
            View view = f.getChildAt(i);
            if (view instanceof AdViewFlipper.FlipperAdView) {
              ((PBAdView)view).pause();
            }
            entry = f.findEntry(view);
            if (entry == null) {
              // nothing to do.
            } else if (shift != -1) {
              update.add(shift, entry);
              ++shift;
            } else if (view.equals(current)) {
              // 現在表示中のviewの直後のviewをshiftポインタとする
              shift = 1;
            } else {
              // current より前のview
              update.add(entry);
            }
          }
          // viewEntriesの順番を現在のviewシーケンスに合致するように更新する。
          ImageViewUtil.releaseImages(f);
          // All children are removed here; resume() re-adds them from viewEntries.
          f.removeAllViews();
          // When no child had an entry, the previous viewEntries stay untouched.
          if (!update.isEmpty()) {
            f.viewEntries.clear();
            f.viewEntries.addAll(update);
          }
        }
        // Both counters restart from zero after every pause.
        f.failCount = 0;
        f.retryCount = 0;
      }
    }

    // カバーギャラリーを停止する
    if (coverGalleryView != null) {
      coverGalleryView.hide();
    }
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    // Both INVISIBLE and GONE count as hidden and pause every banner.
    if (visibility == View.VISIBLE) {
      resume();
    } else {
      pause();
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  @Override
  public void onDetachedFromWindow() {
    // 各バナーにreleaseを流す。
    for (PBAdView v : adViews) {
      v.release();
    }
    for (AdViewFlipper f : flipperViews) {
      // Unlike pause(), detach drops pendingImages and does not save the child order.
      f.stopped = true;
      for (Pair<View, Long> entry : f.viewEntries) {
        if (entry.first instanceof AdViewFlipper.FlipperAdView) {
          ((PBAdView)entry.first).release();
        }
      }
      ImageViewUtil.releaseImages(f);
      f.removeAllViews();
      f.failCount = 0;
      f.retryCount = 0;
      f.pendingImages.clear();
    }
    networkConnection.deleteObserver(networkObserver);

    // Releases images in the whole header hierarchy after each flipper has been emptied.
    ImageViewUtil.releaseImages(this);
    super.onDetachedFromWindow();
  }

  /**
   * 広告バナーの種類定義。
   * バナーの追加を行う場合は、本定義に登録すること。
   */
  enum PromotionBannerType {
    /**
     * The banner builder in PromotionView switches on this value: BANNER_DEFAULT expects a
     * PBAdView, BANNER_SWITCH an AdViewFlipper and BANNER_GALLERY a CoverGalleryView at the
     * configured id.
     */
    BANNER_DEFAULT, BANNER_SWITCH, BANNER_GALLERY
  }
}
