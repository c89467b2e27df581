/*
 * Asks the server whether a content has a look-inside license, optionally after a 1000 ms delay,
 * on whatever thread runs this Runnable. The finally block always posts a ResultPoster to the main
 * thread, so the listener gets one result even when ids are missing or the sleep is interrupted.
 * Those cases arrive as -4.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * ユーザコンテンツの立ち読みライセンスの有無を非同期的に判定する。
 */
class MGTaskManager$LookInsideOrderConnectionRunnable implements Runnable {
    private boolean delayFirst = false;
    private final Context context;
    /**
     * Read by ResultPoster, together with listener and reqInfo.
     */
    final String contentId;
    final MGTaskManager$CheckOrderConnectionListener    listener;
    final MGDownloadManager$DlReqInfo reqInfo;
    private final Handler handler;
    private final String userId;
    private final String token;
    private final String appKey;
    private final int mode;
    private final String deviceId;
    
    public MGTaskManager$LookInsideOrderConnectionRunnable(Context context, String contentId, boolean delayFirst,
            MGTaskManager$CheckOrderConnectionListener listener, MGDownloadManager$DlReqInfo reqInfo, String userId, String token, String appKey, int mode, String deviceId) {
        super();
        this.context = context;
        this.listener = listener;
        this.delayFirst = delayFirst;
        this.contentId = contentId;
        this.reqInfo = reqInfo;
        // Bound to the main looper, so results are delivered on the main thread whichever thread
        // runs this Runnable.
        handler = new Handler(Looper.getMainLooper());
        this.userId = userId;
        this.token = token;
        this.appKey = appKey;
        this.mode = mode;
        this.deviceId = deviceId;
    }
                    
    /**
     * メイン処理.
     * delayFirstがtrueの場合は1000ミリ秒待ってから通信し、結果をメインスレッドで通知する。
     */
    @Override
    public void run() {
        MGConnectionManager$MGResponse res = null;
        try{
            if (contentId == null || userId == null || token == null) {
                return;
            }
			// 連続アクセスの場合、1000ミリ秒待つ
			try {
				if(delayFirst) {
					Thread.sleep(1000);// 1000ミリ秒sleepする
				}
				res = MGConnectionManager.requestWithDeviceInfo(MGConnectionManager.userContentLookInsidePath, context,
						contentId, userId, token, appKey, mode, deviceId);
			} catch (InterruptedException e) {
				// res stays null here, so the posted result is -4.
				Log.e("PUBLIS", "LookInsideOrderConnectionTask::receive exception, ret=null cid=" + contentId);
			}
        } finally {
            handler.post(new MGTaskManager$LookInsideOrderConnectionRunnable$ResultPoster(this, res));
        }
    }
}
