/*
 * Checks whether a user owns a content item by calling the connection manager on whatever thread
 * runs this Runnable, then reports at most one result to the listener from the finally block. The
 * download manager's pending set is checked before the optional delay, after it, and after the
 * request. As a result, a content that became pending is reported as -7 rather than with stale
 * data.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.Context;

/**
 * ユーザコンテンツの課金済判定を非同期的に行う。
 */
class MGTaskManager$CheckOrderConnectionRunnable implements Runnable {
    /**
     * When true, run sleeps 1000 ms before the request, to space out back-to-back checks.
     */
    private boolean delayFirst = false;
    private final Context context;
    private final String contentId;
    private final MGDownloadManager$DlReqInfo reqInfo;
    private final MGTaskManager$CheckOrderConnectionListener    listener;
    private final String userId;
    private final String token;
    private final String appKey;
    private final int mode;
    private final String deviceId;
	final MGTaskManager manager;

    public MGTaskManager$CheckOrderConnectionRunnable(MGTaskManager manager, Context context, MGTaskManager$CheckOrderConnectionListener listener, boolean delayFirst, String contentId, MGDownloadManager$DlReqInfo reqInfo, String userId, String token, String appKey, int mode, String deviceId) {
        super();
        this.manager = manager;
        
        this.context = context;
        this.listener = listener;
        this.delayFirst = delayFirst;
        this.contentId = contentId;
        this.reqInfo = reqInfo;
        this.userId = userId;
        this.token = token;
        this.appKey = appKey;
        this.mode = mode;
        this.deviceId = deviceId;
    }
            
    /**
     * このコンテンツが取得待ちかを判定し、取得待ちであればListenerに通知する。
     * @return true: もうすでに取得待ち
     */
    private boolean notifyIfPending() {
        // Returns true and reports status -7, with no body or date, when the content is already
        // pending.
        boolean ret = manager.downloadManager.isPendingContents(contentId);
        if (ret) {
            if (listener != null) {
                listener.onResult(-7, null, null, contentId, reqInfo);
            }
            return ret;
        }
        return ret;
    }
    
    /**
     * メイン処理.
     * delayFirstがtrueの場合は1000ミリ秒待ってから通信する。
     * 結果の通知はfinally内でまとめて行う。
     */
    @Override
    public void run() {
        MGConnectionManager$MGResponse res = null;
        // nullチェック
        try {
            // Returning here still runs the finally block, so a missing id, user id or token is
            // reported as -4 unless the content is pending.
            if (contentId == null || userId == null || token == null) {
                return;
            } else {
                // 処理対象のコンテンツが既に取得待ちの場合はそのまま終了させる
                if (manager.downloadManager.isPendingContents(contentId)) {
                    return;
                }
				try {
					// 連続アクセスの場合、1000ミリ秒待つ
					if (delayFirst) {
						Thread.sleep(1000); // 1000ミリ秒sleepする
					}
					// 処理対象のコンテンツが既に取得待ちの場合はそのまま終了させる
					if (manager.downloadManager.isPendingContents(contentId)) {
						return;
					}
					// An interrupted sleep skips this call and leaves res null, which the finally
					// block reports as -4.
					res = MGConnectionManager.checkUserContent(context, contentId, userId, token, appKey, mode, deviceId);
				} catch (InterruptedException e) {
					// sleep()が中断された場合は結果なしとして扱う
				}
                if (manager.downloadManager.isPendingContents(contentId)) {
                    return;
                }
            }
        } finally {
            // 処理対象のコンテンツが既に取得待ちの場合は結果を渡さない
            if (notifyIfPending()) {
                return;
            }
            if (res != null) {
                int result = MGConnectionManager.parseErrorCode(res.errorCode);
                if (listener != null) {
                    listener.onResult(result, res.body, res.purchasedDate, contentId, reqInfo);
                }
            } else {
                if (listener != null) {
                    listener.onResult(-4, null, null, contentId, reqInfo);
                }
            }
        }
    }
}
