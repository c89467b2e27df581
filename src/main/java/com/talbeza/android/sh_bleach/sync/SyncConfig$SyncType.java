/*
 * Kinds of sync; declaration order drives SyncManager$2's start-up scan.
 */
package com.talbeza.android.sh_bleach.sync;

public enum SyncConfig$SyncType {
    DUMMY,
    CONTENT,
    CONTENTSLIST_USER_DEPEND,
    MAIN_SHELF,
    DOWNLOAD_CONTENT_ALL,
    SUBSCRIPTION_INFO,
}
