/*
 * Callback given to BookShelfSync$10, called once its push, pull and apply test chain completes.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

public interface BookShelfSync$SyncFunctionTestListener {
    void onTestFinished();
}
