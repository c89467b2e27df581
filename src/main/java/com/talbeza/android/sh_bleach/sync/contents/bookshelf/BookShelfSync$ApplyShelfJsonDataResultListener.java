/*
 * Callback that receives the ApplyResult when applyShelfJsonData finishes.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

interface BookShelfSync$ApplyShelfJsonDataResultListener {
    void onApplyResult(BookShelfSync$ApplyResult result);
}
