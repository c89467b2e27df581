/*
 * Deferred contract check that onResult posts to dlHandler when the server answers 4 and retry
 * time is left. It runs checkOrder with the reduced remaining time. The force flag is fixed to
 * true and does not come from any constructor argument.
 */
package com.talbeza.android.sh_bleach.common;

class MGDownloadManager$14 implements Runnable {
    final MGDownloadManager manager;
    final String contentsId;
    final boolean retry;
    final long elapsed;
    final boolean forceFlag;
    final MGDownloadManager$DlReqInfo info;

     MGDownloadManager$14(MGDownloadManager manager, String contentsId, boolean retry, long elapsed, MGDownloadManager$DlReqInfo info) {
        this.manager = manager;
        this.contentsId = contentsId;
        this.retry = retry;
        this.elapsed = elapsed;
        this.forceFlag = true;
        this.info = info;
    }

    @Override
    public void run() {
        manager.checkOrder(contentsId, retry, elapsed, forceFlag, info);
    }
}
