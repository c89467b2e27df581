/*
 * Passes a tapped cover's online item to the gallery's touch listener. The tap is dropped when no
 * listener or adapter is set, while a selection change is still settling, or when the id has no
 * online item.
 */
package com.talbeza.android.sh_bleach.store;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;

class CoverGalleryItemClickListener implements AdapterView.OnItemClickListener {
    final CoverGalleryView galleryView;
    CoverGalleryItemClickListener(CoverGalleryView coverGalleryView) {
        this.galleryView = coverGalleryView;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        if (this.galleryView.touchListener == null) {
            return;
        }
        if (this.galleryView.adapter != null) {
            // selectionPending stays true for 450 ms after the last selection change, so taps in
            // that window are ignored.
            if (!this.galleryView.selectionPending) {
                String contentsId = (String) this.galleryView.adapter.getItem(pos);
                MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(contentsId);
                // Unknown ids are logged and skipped.
                if (item == null) {
                    Log.w("PUBLIS", "CoverGalleryView#onItemClick() skip to call listener."
                            + " MGOnlineContentsListItem == null, contentsId = " + contentsId);
                    return;
                }
                this.galleryView.touchListener.onCoverTouched(item);
            }
        }
    }
}
