package com.talbeza.android.sh_bleach.common;

import java.util.Date;

/**
 * 結果を転送した後、CHECK_ORDER用のHandlerが空であれば削除するCheckOrderConnectionListener.
 *
 */
class MGTaskManager$CheckOrderForwarder implements MGTaskManager$CheckOrderConnectionListener {
    final MGTaskManager$CheckOrderConnectionListener listener;
    final MGTaskManager manager;

    MGTaskManager$CheckOrderForwarder(MGTaskManager manager, MGTaskManager$CheckOrderConnectionListener listener) {
        super();
        this.manager = manager;
        this.listener = listener;
    }
    
    /**
     * 通信処理完了後の処理。
     */
    @Override
    public final void onResult(int errorStatus, byte [] resData, Date purchasedDate, String contentId, MGDownloadManager$DlReqInfo reqInfo) {
        listener.onResult(errorStatus, resData, purchasedDate, contentId, reqInfo);
        // The wrapped listener is called first. The CHECK_ORDER handler is dropped afterwards only
        // if no further work with what 0 is queued, so waiting checks keep their thread.
        manager.removeHandlerIfIdle(MGTaskManager$TaskType.CHECK_ORDER);
    }
}
