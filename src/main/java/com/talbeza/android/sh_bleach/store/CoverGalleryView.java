/*
 * A Gallery widget that shows store covers for one tag or for an explicit id list. The host calls
 * bind to supply managers and register an observer, sets the list type, tag and ids, then calls
 * refresh. loadContents builds the list, and CoverGalleryListCreatedListener turns the result into
 * an adapter. The observer reloads when a contents list arrives. show, hide, clearAdapter and
 * detaching manage the adapter's loader and cached views; the handler and the selectionPending and
 * detached flags are shared with the helper classes.
 */
package com.talbeza.android.sh_bleach.store;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGContentsManager$8;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.common.SLIM_CONFIG;
import com.talbeza.android.util.AnimationUtils;
import com.talbeza.android.util.ImageViewUtil;
import com.talbeza.android.util.ViewUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Observer;
import com.talbeza.android.sh_bleach.common.SLIM_CONFIG$TagGroupType;

class CoverGalleryView extends Gallery {
    /**
     * Bound to the thread that constructs the view; used for the adapter's debounced refresh, for
     * list results and for the selection reset timer.
     */
    final Handler handler = new Handler();
    boolean selectionPending = false;
    /**
     * Set on detach, so list results posted afterwards are discarded.
     */
    boolean detached = false;
    /**
     * Null means the default from the string resource is used.
     */
    String scrollMode = null;
    private final StoreActivity$ContentsListCreatedListener contentsListListener = new CoverGalleryListCreatedListener(this);
    private final AdapterView.OnItemClickListener itemClickListener = new CoverGalleryItemClickListener(this);
    final Runnable resetClickRunnable = new CoverGalleryResetRunnable(this);
    private final AdapterView.OnItemSelectedListener itemSelectedListener = new CoverGallerySelectedListener(this);
    private final Observer observer = new CoverGalleryObserver(this);
    MGPurchaseContentsManager purchaseManager;
    NetworkConnection networkConnection;
    MGFileManager fileManager;
    SLIM_CONFIG$TagGroupType tagGroupType;
    String tagId;
    /**
     * NONE means the gallery shows contentIds directly rather than a list built for the tag.
     */
    StoreContentsArrayListCreater$ListCreateType listCreateType;
    List<String> contentIds;
    CoverGalleryAdapter adapter;
    CoverGalleryTouchListener touchListener;

    public CoverGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(itemClickListener);
        setOnItemSelectedListener(itemSelectedListener);
    }

    /**
     * Needs bind first, for purchaseManager; the result goes to contentsListListener, which
     * applies it on the handler.
     */
    final void loadContents() {
        new StoreContentsArrayListCreater(purchaseManager, getContext())
                .createList(listCreateType, 0, null, tagGroupType, tagId, null,
                        StoreUtils.getSortComparator(tagGroupType, tagId), contentsListListener, null);
    }

    /**
     * A missing or empty adapter, or an unknown mode, gives 0. Example with 20 items and a centre
     * offset of 2: ITEM_TOP gives 0, FIT_START 2, ITEM_CENTER 10 and FIT_END 17. FIT_END is
     * clamped to 0 when the offset reaches the count.
     */
    final int getInitialPosition() {
        int initialPosition = 0;
        if (adapter != null && adapter.getCount() != 0) {
            String scrollMode;
            if (this.scrollMode != null) {
                scrollMode = this.scrollMode;
            } else {
                scrollMode = getContext().getString(R.string.def_store_frontland_cover_gallery_scroll);
            }
            if (scrollMode.equals("ITEM_TOP")) {
                initialPosition = 0;
            } else if (scrollMode.equals("FIT_START")) {
                initialPosition = getCenterViewPosOffset();
            } else if (scrollMode.equals("ITEM_CENTER")) {
                initialPosition = adapter.getCount() / 2;
            } else if (scrollMode.equals("FIT_END")) {
                initialPosition = (adapter.getCount() - 1) - getCenterViewPosOffset();
                if (initialPosition < 0) {
                    initialPosition = 0;
                }
            }
        }
        return initialPosition;
    }

    /**
     * Counts how many covers fit across the content width, drops one and halves the rest, which
     * gives the number of covers left of the centred one. Example: 1080 px wide with 40 px of
     * padding, 10 px cover padding and 198 px covers gives 1040 / 208 = 5, then (5 - 1) / 2 = 2.
     * Precondition: the adapter is set, as getInitialPosition checks.
     */
    private int getCenterViewPosOffset() {
        int width = getWidth();
        if (width == 0 || width == ViewUtil.getHorizontalPadding(this)) {
            width = getLayoutParams().width;
        }
        if (width <= 0) {
            Log.w("PUBLIS", "CoverGalleryView::getCenterViewPosOffset return default pos due to faile to get view width. width=" + width);
            return 0;
        }
        int paddingLeftPixel = getContext().getResources().getDimensionPixelSize(R.dimen.store_cover_gallery_padding_left);
        int viewWidth = adapter.computeCoverWidth(getDisplayMetrics());
        return (((width - ViewUtil.getHorizontalPadding(this)) / (paddingLeftPixel + viewWidth)) - 1) / 2;
    }

    final DisplayMetrics getDisplayMetrics() {
        // Precondition: the view's context is an Activity.
        Display defDisplay = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defDisplay.getMetrics(metrics);
        return metrics;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getVisibility() == View.VISIBLE) {
            playFadeIn();
            setSelection(getInitialPosition());
        }
    }

    final void playFadeIn() {
        Animation anim = getAnimation();
        if (anim != null) {
            anim.reset();
        }
        AnimationUtils.fadeInWithDuration(this, 1000);
    }

    /**
     * True only when the configured local tag group matches this gallery's group and its tagId is
     * found among the configured local tag ids.
     */
    final boolean isStoreTagAvailable() {
        boolean available = false;
        MGPurchaseContentsManager purchaseManager = this.purchaseManager;
        SLIM_CONFIG$TagGroupType tagGroupType = this.tagGroupType;
        String[] tagIds = {tagId};
        // Only tags listed in the configuration for the configured tag group count
        if (SLIM_CONFIG.localTagGroupType != null && SLIM_CONFIG.localTagIds != null
                && SLIM_CONFIG.localTagIds.length != 0 && SLIM_CONFIG.localTagGroupType == tagGroupType) {
            for (String id : tagIds) {
                // Arrays.binarySearch requires localTagIds to be sorted by this same comparator; a
                // negative result means not found.
                if (Arrays.binarySearch(SLIM_CONFIG.localTagIds, id, new MGContentsManager$8(purchaseManager)) < 0) {
                    return available;
                }
            }
            available = true;
        }
        return available;
    }

    /**
     * A hidden store hides the gallery, and a locally configured tag loads at once. The gallery
     * also hides when it has nothing to show yet, the connection is enabled and no list update is
     * running; the observer from bind reloads it when a list finishes. In every other case it
     * loads.
     */
    final void refresh() {
        if (MGPurchaseContentsManager.isStoreHidden()) {
            setVisibility(View.GONE);
        } else if (isStoreTagAvailable()) {
            loadContents();
        } else if (!purchaseManager.hasValidListUpdateTime() && MGConnectionManager.isEnabled()
                && !purchaseManager.isContentsListUpdateBusy() && MGPurchaseContentsManager.isOnlineItemCacheEmpty()
                && !purchaseManager.hasDownloadedContents()) {
            setVisibility(View.GONE);
        } else {
            loadContents();
        }
    }

    /**
     * Must be called before refresh and loadContents; the observer is added only for a non-null
     * manager.
     */
    final void bind(MGPurchaseContentsManager purchaseManager, NetworkConnection networkConnection, MGFileManager fileManager) {
        this.purchaseManager = purchaseManager;
        this.networkConnection = networkConnection;
        this.fileManager = fileManager;
        if (this.purchaseManager != null) {
            this.purchaseManager.addObserver(observer);
        }
    }

    /**
     * Restarts the loader and redraws without the debounce; the gallery becomes visible only if it
     * has ids.
     */
    final void show() {
        if (adapter != null) {
            adapter.coverLoader.startLoading();
            adapter.notifyBaseDataSetChanged();
            if (adapter.getCount() != 0) {
                setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Frees cached views and stops the loader but keeps the ids, so show can bring the same list
     * back.
     */
    final void hide() {
        if (adapter != null) {
            adapter.imageCache.releaseAll();
            adapter.maxLoadedPosition = 0;
            adapter.coverLoader.release();
            setVisibility(View.GONE);
        }
    }

    final void unregisterObserver() {
        if (purchaseManager != null) {
            purchaseManager.deleteObserver(observer);
        }
    }

    /**
     * Drops everything, including the measuring view, and nulls the adapter, so the next list
     * result builds a new one.
     */
    final void clearAdapter() {
        if (adapter != null) {
            adapter.imageCache.releaseAll();
            adapter.maxLoadedPosition = 0;
            adapter.coverLoader.release();
            synchronized (adapter) {
                adapter.contentIds.clear();
            }
            if (adapter.measureView != null) {
                ImageViewUtil.releaseImage(adapter.measureView);
                adapter.measureView = null;
            }
            adapter = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        this.detached = false;
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // The flag is set first so pending list runnables bail out. The observer is removed and
        // loader resources are freed, while the adapter and its ids are kept.
        this.detached = true;
        unregisterObserver();
        if (adapter != null) {
            adapter.imageCache.releaseAll();
            adapter.maxLoadedPosition = 0;
            adapter.coverLoader.release();
        }
        super.onDetachedFromWindow();
    }
}
