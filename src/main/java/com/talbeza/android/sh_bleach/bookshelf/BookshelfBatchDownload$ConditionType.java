/*
 * Results of a download condition check: allowed, short of disk space, or fatally short.
 */
package com.talbeza.android.sh_bleach.bookshelf;

/**
 * ダウンロードの条件に関するenum.
 */
enum BookshelfBatchDownload$ConditionType {
    CONDITION_OK,
    CONDITION_NG_DISK_SPACE_SHORTAGE, // 容量不足
    CONDITION_FATAL_NG_DISK_SPACE_TOO_SHORTAGE, // 容量Over
}
