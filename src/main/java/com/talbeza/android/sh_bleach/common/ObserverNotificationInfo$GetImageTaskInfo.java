/*
 * Notice whose only content is whether an image retrieval task began or ended. The constructor
 * sets it once, and it cannot change afterwards.
 */
package com.talbeza.android.sh_bleach.common;

/** 表紙画像取得タスクの開始・終了 */
public class ObserverNotificationInfo$GetImageTaskInfo {
    public final ObserverNotificationInfo$GetImageTaskInfo$GetImageTaskNotificationType notificationType;

    public ObserverNotificationInfo$GetImageTaskInfo(ObserverNotificationInfo$GetImageTaskInfo$GetImageTaskNotificationType notificationType) {
        this.notificationType = notificationType;
    }
}
