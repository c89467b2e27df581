/*
 * Outcome of applyShelfJsonData, mapped to a sync result by BookShelfSync$3$1$1$2.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

enum BookShelfSync$ApplyResult {
    RESULT_NOUPDATE,
    RESULT_OK,
    RESULT_NG
}
