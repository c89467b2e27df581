/*
 * Tells whether a cover image task has begun or ended.
 */
package com.talbeza.android.sh_bleach.common;

public enum ObserverNotificationInfo$GetImageTaskInfo$GetImageTaskNotificationType {
    TASK_BEGIN,
    TASK_END,
}
