package com.talbeza.android.sh_bleach.common;

/**
 * Runs removeContents on its own thread. item may be null; otherwise its processing flag is
 * cleared once removeContents returns.
 */
class MGContentsManager$4 extends Thread {
    final String                   contentId;
    final MGOnlineContentsListItem item;
    final MGContentsManager    manager;

    MGContentsManager$4(
    final MGContentsManager manager,
    final String contentId,
    final MGOnlineContentsListItem item) {
        this.manager = manager;
        this.contentId = contentId;
        this.item = item;
    }

    @Override
    public void run() {
        this.manager.removeContents(this.contentId);
        if (this.item != null) {
            this.item.setProcessing(false);
        }
    }
}
