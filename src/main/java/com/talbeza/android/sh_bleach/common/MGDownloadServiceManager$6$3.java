/*
 * Executor task for a progress report from the service. It updates the matching online list item
 * with the new page progress. The first time a content is seen as current, it runs a
 * purchase-manager list task for it and remembers it as the current content. Unknown content ids
 * are ignored.
 */
package com.talbeza.android.sh_bleach.common;

class MGDownloadServiceManager$6$3 implements Runnable {
    final MGDownloadServiceManager$6 outer;
    final String contentsId;
    final int progress;

    MGDownloadServiceManager$6$3(final MGDownloadServiceManager$6 outerClass, final String contentsId, final int progress) {
        this.outer = outerClass;
        this.contentsId = contentsId;
        this.progress = progress;
    }

    @Override
    public void run() {
        final MGOnlineContentsListItem online = MGContentsManager.getOnlineItem(this.contentsId);
        if (online != null) {
            online.dispatchEvent(ContentsListStatus.ActionEventType.RECEIVE_DOWNLOAD_NOTIFICATION);
            MGContentsManager.updateOnlineItemPages(this.contentsId, this.progress);
            // Comparing with currentContentsId limits the purchase task to once per content while
            // that content stays current; reportDownloadResult clears the id when the content
            // ends.
            if (!this.outer.manager.currentContentsId.equals(this.contentsId)) {
                final MGPurchaseContentsManager purchaseManager = (MGPurchaseContentsManager) (this.outer.manager
                        .contentsManager);
                MGPurchaseContentsManager.runOnContentsListLocked(
                        new MGPurchaseContentsManager$9(purchaseManager, this.contentsId));
                this.outer.manager.currentContentsId = this.contentsId;
            }
        }
    }
}
