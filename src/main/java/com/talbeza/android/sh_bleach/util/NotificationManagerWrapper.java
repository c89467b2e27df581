/*
 * Thin wrapper that looks up the system NotificationManager once at construction and forwards show
 * and cancel calls to it by notification id; both methods return true unconditionally, so the
 * result carries no information about the outcome.
 */
package com.talbeza.android.sh_bleach.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * NotificationManagerのラッパークラス
 *
 */
public class NotificationManagerWrapper {

    private final NotificationManager notificationManager;

    /**
     * コンストラクター
     * @param context 呼び出し元のコンテキスト
     */
    public NotificationManagerWrapper(final Context context) {
        // The context must not be null; the service reference is kept for the wrapper's lifetime.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 通知をキャンセルする
     */
    public final boolean cancelNotification(final int notificationId) {
        // Cancelling an id that is not showing has no effect.
        notificationManager.cancel(notificationId);
        return true;
    }

    /**
     * 通知を表示する。
     *
     * @param notificationId 通知ID
     * @param notification 通知
     */
    public final boolean showNotification(final int notificationId, final Notification notification) {
        // Posting with an id already shown replaces that notification.
        notificationManager.notify(notificationId, notification);
        return true;
    }
}
