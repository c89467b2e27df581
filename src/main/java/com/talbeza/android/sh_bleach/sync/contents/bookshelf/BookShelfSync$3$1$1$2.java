/*
 * Translates the ApplyResult from applyShelfJsonData into the final sync result for the listener
 * held by BookShelfSync$3, always with a null response.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener$Result;

class BookShelfSync$3$1$1$2 
implements BookShelfSync$ApplyShelfJsonDataResultListener {

    final BookShelfSync$3$1$1 parent;

    BookShelfSync$3$1$1$2(BookShelfSync$3$1$1 parent) {
        this.parent = parent;
    }

    @Override
    public final void onApplyResult(BookShelfSync$ApplyResult applyResult) {
        switch (applyResult) {
            case RESULT_OK: {
                parent.parent.parent.listener.onSyncResult(SyncTargetContents$SyncListener$Result.RESULT_OK, null);
                break;
            }
            case RESULT_NOUPDATE: {
                parent.parent.parent.listener.onSyncResult(SyncTargetContents$SyncListener$Result.RESULT_OK_NOUPDATE, null);
                break;
            }
            // The default case covers RESULT_NG, the only remaining BookShelfSync$ApplyResult
            // constant, and reports it as a database apply failure.
            default: {
                parent.parent.parent.listener.onSyncResult(SyncTargetContents$SyncListener$Result.RESULT_NG_WITH_APPLY_DATABASE, null);
                break;
            }
        }
    }
}
