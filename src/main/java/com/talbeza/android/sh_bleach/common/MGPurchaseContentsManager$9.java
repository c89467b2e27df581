package com.talbeza.android.sh_bleach.common;

import java.util.List;

/**
 * Run once when progress first arrives for a content: an item of that content that still waits
 * for its download is now downloading.
 */
class MGPurchaseContentsManager$9 implements MGContentsManager$ContentsListOperationRunner {
    final MGPurchaseContentsManager manager;
    final String contentsId;

    MGPurchaseContentsManager$9(MGPurchaseContentsManager manager, String contentsId) {
        this.manager = manager;
        this.contentsId = contentsId;
    }

    @Override
    public final int runOnList(List<MGOnlineContentsListItem> list) {
        for (MGOnlineContentsListItem item : list) {
            // 0x2 0x4: DOWNLOAD_NOTIFY_WAITING, DOWNLOAD_WAITING.
            if (item.contentsId.equals(this.contentsId) && item.matchesStatusFlags(0x6)) {
                item.setContentsStatus(ContentsListStatus.ContentsStatus.CONTENTS_DOWNLOADING);
            }
        }
        return 0;
    }
}
