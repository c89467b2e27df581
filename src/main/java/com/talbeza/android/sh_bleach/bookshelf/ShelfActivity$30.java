/*
 * Receives the outcome of starting a download for a shelf item and, if the start succeeded, opens
 * the item by streaming or in the viewer, passing along the activity's database, file, purchase
 * and sync managers.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import com.talbeza.android.sh_bleach.common.ContentsListStatus$ContentsStatus;
import com.talbeza.android.sh_bleach.common.ContentsListStatus$DoActionType;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.store.StoreUtils;
import com.talbeza.android.sh_bleach.store.StoreUtils$StartDownloadResultListener;

class ShelfActivity$30 implements StoreUtils$StartDownloadResultListener {
    final ShelfActivity shelfActivity;


    ShelfActivity$30(ShelfActivity activity) {
        this.shelfActivity = activity;
    }

    @Override
    public final void onStartDownloadResult(int result, MGOnlineContentsListItem item) {
        // Only result 0 leads anywhere; any other result is ignored here.
        if(result == 0) {
            // The streaming check is made first, so a START_VIEWER_STREAMING item streams even if
            // its status is progressive downloading.
            if(item.getDoActionType() == ContentsListStatus$DoActionType.START_VIEWER_STREAMING) {
                StoreUtils.startStreaming(item);
            } else if(item.getDoActionType() == ContentsListStatus$DoActionType.START_VIEWER || item.getContentsStatus() == ContentsListStatus$ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING) {
                // A viewer item or a progressively downloading one opens in the viewer only when
                // it is openable or previewable; otherwise nothing happens.
                if(item.isOpenable() || item.isPreviewable()) {
                    StoreUtils.startViewer(this.shelfActivity, item, this.shelfActivity.databaseManager, false, this.shelfActivity.fileManager, this.shelfActivity.purchaseManager, this.shelfActivity.syncManager);
                }
            }
        }

    }
}
