/*
 * Mutable holder that pairs a content id with its new status.
 */
package com.talbeza.android.sh_bleach.common;

/** コンテンツの状態変化 */
public class ObserverNotificationInfo$ContentsStatusInfo {
    public String contentId;
    public ContentsListStatus.ContentsStatus status;
}
