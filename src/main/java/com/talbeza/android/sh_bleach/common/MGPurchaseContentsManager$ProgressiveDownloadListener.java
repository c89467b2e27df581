package com.talbeza.android.sh_bleach.common;

import java.util.List;

/**
 * Listener of a progressive (playable while downloading) license request. A failed request takes
 * the item out of its downloading state.
 */
class MGPurchaseContentsManager$ProgressiveDownloadListener implements MGTaskManager$ConnectionNotifyListener {
    final MGPurchaseContentsManager manager;

    MGPurchaseContentsManager$ProgressiveDownloadListener(MGPurchaseContentsManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onConnectionNotify(int notifyMode, int errorCode, String contentId,
                                      List<MGTaskManager$ConnectionNotifyListener$SubContent> subContentList) {
        if (errorCode != 0) {
            MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(contentId);
            if (item != null) {
                item.dispatchEvent(ContentsListStatus.ActionEventType.RECEIVE_DOWNLOAD_ERROR);
            }
            return false;
        }
        return true;
    }
}
