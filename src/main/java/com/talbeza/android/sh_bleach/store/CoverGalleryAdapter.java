/*
 * Supplies cover thumbnails to the gallery from an ordered list of content ids. getView sizes each
 * item, then shows a bitmap from the local cover loader, or a placeholder while that cover is
 * requested. Loader callbacks come back through CoverGalleryAdapterLoaderInterface. Refreshes are
 * debounced on the gallery's handler before the real BaseAdapter notification runs. The id list is
 * read and written under the adapter's lock.
 */
package com.talbeza.android.sh_bleach.store;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.util.CoverUtils;
import com.talbeza.android.sh_bleach.util.LocalCoverBitmapLoader;
import com.talbeza.android.sh_bleach.util.WeakSaveImageView;
import com.talbeza.android.util.ViewUtil;

import java.util.ArrayList;

class CoverGalleryAdapter extends BaseAdapter {
    /**
     * Started in the constructor; CoverGalleryView and the list listener release and restart it on
     * hide, show, detach and list rebuilds.
     */
    final LocalCoverBitmapLoader coverLoader;
    /**
     * Receives each bound cover view by position in getView; emptied with releaseAll on every
     * hide, detach, clear or rebuild.
     */
    final WeakSaveImageView imageCache;
    final ArrayList<String> contentIds = new ArrayList<>();
    final CoverGalleryView galleryView;
    ImageView measureView = null;
    /**
     * One shared instance, so removeCallbacks can cancel a refresh that is still pending.
     */
    Runnable refreshRunnable = new CoverGalleryAdapterRefreshRunnable(this);
    /**
     * Highest position that has shown a cover; reset to 0 whenever the loader is released.
     */
    volatile int maxLoadedPosition = 0;
    private volatile int maxItemCount = 0;
    private final LayoutInflater inflater;
    private final LocalCoverBitmapLoader.LocalCoverBitmapLoaderInterface loaderInterface = new CoverGalleryAdapterLoaderInterface(this);
    private final MGFileManager fileManager;

    CoverGalleryAdapter(CoverGalleryView galleryView, MGFileManager fileManager) {
        this.galleryView = galleryView;
        this.fileManager = fileManager;
        this.coverLoader = new LocalCoverBitmapLoader(this.fileManager, this.loaderInterface);
        this.coverLoader.startLoading();
        this.inflater = (LayoutInflater) galleryView.getContext().getSystemService("layout_inflater");
        this.imageCache = new WeakSaveImageView();
    }

    /**
     * Falls back in this order: the declared height in the measuring layout, the gallery's content
     * height, its layout height, then a fifth of the screen. Example: a gallery 300 px tall with
     * 20 px of vertical padding gives 280; a 1920 px screen alone gives 384.
     */
    private int computeCoverHeight(DisplayMetrics displayMetrics) {
        if (measuredHeight() > 0) {
            return measuredHeight();
        }
        if (this.galleryView.getHeight() > 0 && this.galleryView.getHeight() != ViewUtil.getVerticalPadding(this.galleryView)) {
            return this.galleryView.getHeight() - ViewUtil.getVerticalPadding(this.galleryView);
        }
        if (this.galleryView.getLayoutParams().height > 0) {
            return this.galleryView.getLayoutParams().height;
        }
        return displayMetrics.heightPixels / 5;
    }

    /**
     * Inflated once and kept until clearAdapter; only its cover's layout params are read.
     */
    private ImageView getMeasureView() {
        if (this.measureView == null) {
            View measureRoot = this.inflater.inflate(R.layout.store_cover_storage_item, null);
            this.measureView = (ImageView) measureRoot.findViewById(R.id.cover);
        }
        return this.measureView;
    }

    private int measuredHeight() {
        return getMeasureView().getLayoutParams().height;
    }

    final int computeCoverWidth(DisplayMetrics displayMetrics) {
        if (measuredWidth() > 0) {
            return measuredWidth();
        }
        // With no declared width, the width is 0.71 of the height, truncated; 280 gives 198.
        return (int) (((float) computeCoverHeight(displayMetrics)) * 0.71f);
    }

    private int measuredWidth() {
        return getMeasureView().getLayoutParams().width;
    }

    /**
     * Returns the live list itself, not a copy; the lock covers only fetching the reference.
     */
    final ArrayList<String> getContentIdList() {
        ArrayList<String> arrayList;
        synchronized (this) {
            arrayList = this.contentIds;
        }
        return arrayList;
    }

    /**
     * Three times the visible span, and it never shrinks: first 2 and last 6 give 15. Before any
     * children are laid out the span is 0, which the loader interface treats as unknown.
     */
    final int getMaxItemCount() {
        int itemCount = ((this.galleryView.getLastVisiblePosition() - this.galleryView.getFirstVisiblePosition()) + 1) * 3;
        if (itemCount > this.maxItemCount) {
            this.maxItemCount = itemCount;
        }
        return this.maxItemCount;
    }

    public int getCount() {
        int size;
        synchronized (this) {
            size = this.contentIds.size();
        }
        return size;
    }

    public Object getItem(int position) {
        Object obj;
        synchronized (this) {
            obj = this.contentIds.get(position);
        }
        return obj;
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            itemView = this.inflater.inflate(R.layout.store_cover_storage_item, null);
        }
        this.coverLoader.setPreloadRange(getMaxItemCount());
        MGOnlineContentsListItem contentsListItem = MGPurchaseContentsManager.getOnlineItem((String) getItem(position));
        ImageView cover = (ImageView) itemView.findViewById(R.id.cover);
        ViewGroup.LayoutParams lp = cover.getLayoutParams();
        lp.height = computeCoverHeight(this.galleryView.getDisplayMetrics());
        lp.width = computeCoverWidth(this.galleryView.getDisplayMetrics());
        cover.setLayoutParams(lp);
        // Ids without an online item get no cover, and their image is cleared.
        if (!(contentsListItem == null || cover == null)) {
            this.imageCache.putImage(position, cover);
            // A cached bitmap shows at once; otherwise the placeholder stays until the loader
            // reports back and the debounced refresh binds the view again.
            Bitmap bitmap = this.coverLoader.getBitmap(position);
            if (bitmap != null) {
                cover.setImageBitmap(bitmap);
            } else {
                cover.setImageBitmap(CoverUtils.getPlaceholderBitmap(this.galleryView.getContext()));
                this.coverLoader.requestCover(position);
            }
            if (this.maxLoadedPosition < position) {
                this.maxLoadedPosition = position;
            }
        } else if (cover != null) {
            cover.setImageDrawable(null);
        }
        return itemView;
    }

    void notifyBaseDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Debounces refreshes: each call cancels the pending one and reposts it 400 ms later. Loader
     * results at 0, 100 and 300 ms give one redraw at 700 ms.
     */
    public void notifyDataSetChanged() {
        this.galleryView.handler.removeCallbacks(this.refreshRunnable);
        this.galleryView.handler.postDelayed(this.refreshRunnable, 400);
    }
}
