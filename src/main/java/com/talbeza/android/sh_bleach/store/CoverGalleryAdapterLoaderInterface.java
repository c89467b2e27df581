/*
 * Connects the cover loader to the adapter and gallery: it reports the selected position, resolves
 * positions to online items, sizes the loader's cache and turns load results into debounced
 * refreshes.
 */
package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.util.LocalCoverBitmapLoader;

class CoverGalleryAdapterLoaderInterface implements LocalCoverBitmapLoader.LocalCoverBitmapLoaderInterface {
    final CoverGalleryAdapter adapter;
    CoverGalleryAdapterLoaderInterface(CoverGalleryAdapter coverGalleryAdapter) {
        this.adapter = coverGalleryAdapter;
    }

    @Override
    public final int getCurrentPosition() {
        return this.adapter.galleryView.getSelectedItemPosition();
    }

    @Override
    public final MGOnlineContentsListItem getItem(int position) {
        return MGPurchaseContentsManager.getOnlineItem((String) this.adapter.getItem(position));
    }

    @Override
    public final int getCacheCapacity() {
        // Before items are laid out the visible span is 0, so capacity falls back to the full
        // count; 40 ids give 40.
        int ret = this.adapter.getMaxItemCount();
        if (ret == 0) {
            ret = this.adapter.getCount();
        }
        return ret;
    }

    @Override
    public final void onCoverLoadResult(LocalCoverBitmapLoader.CoverLoadResult result) {
        // Every result except END_TASK triggers a refresh.
        if (result != LocalCoverBitmapLoader.CoverLoadResult.END_TASK) {
            this.adapter.notifyDataSetChanged();
        }
    }
}
