package com.talbeza.android.sh_bleach.common;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;

/**
 * Hands the result of a LOOK_INSIDE_ORDER request, which arrives on the task thread, to the download
 * manager on the main thread.
 */
class MGTaskManager$2 implements MGTaskManager$CheckOrderConnectionListener {
    final MGTaskManager manager;
    final MGDownloadManager downloadManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    MGTaskManager$2(MGTaskManager manager, MGDownloadManager downloadManager) {
        this.manager = manager;
        this.downloadManager = downloadManager;
    }

    @Override
    public void onResult(final int errorStatus, final byte[] resData, final Date purchasedDate, final String contentId,
                         final MGDownloadManager$DlReqInfo dlReqInfo) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MGTaskManager$2.this.downloadManager.onResult(errorStatus, resData, purchasedDate, contentId, dlReqInfo);
            }
        });
    }
}
