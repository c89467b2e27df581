/*
 * Tag that observers test first, as InnerCancelDownloading.update does before it reads
 * downloadingInfo.
 */
package com.talbeza.android.sh_bleach.common;

public enum ObserverNotificationInfo$ObserverType {
    NETWORK_CONNECTION_OBSERVER,
    CONTENTS_LIST_RECEIVED_OBSERVER,
    DOWNLOADING_OBSERVER,
    CONTENTS_STATUS_CHANGED_OBSERVER,
    GET_IMAGE_TASK_OBSERVER,
}
