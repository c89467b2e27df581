/*
 * Callback signalled when the apply step of testApplyBookshelfDB has finished, whatever its
 * result.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

interface BookShelfSync$DoTestApplyBookshelfDBResultListener {
    void onTestApplied();
}
