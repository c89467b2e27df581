/*
 * Receives the outcome of adding purchased contents on the error-code-3 path and ends the sync: a
 * ShelfUtils RESULT_OK becomes RESULT_OK, and any other result becomes RESULT_OK_NOUPDATE,
 * reported with a null response to the listener held by BookShelfSync$3.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import com.talbeza.android.sh_bleach.bookshelf.ShelfUtils$AddToBookshelvesResultListener;
import com.talbeza.android.sh_bleach.bookshelf.ShelfUtils$Result;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener$Result;

class BookShelfSync$3$1$1$1
implements ShelfUtils$AddToBookshelvesResultListener {

    final BookShelfSync$3$1$1 parent;

    BookShelfSync$3$1$1$1(BookShelfSync$3$1$1 parent) {
        this.parent = parent;
    }

    @Override
    public final void onResult(ShelfUtils$Result result) {
        SyncTargetContents$SyncListener$Result result2 = SyncTargetContents$SyncListener$Result.RESULT_OK_NOUPDATE;
        if (result == ShelfUtils$Result.RESULT_OK) {
            result2 = SyncTargetContents$SyncListener$Result.RESULT_OK;
        }
        parent.parent.parent.listener.onSyncResult(result2, null);
    }
}
