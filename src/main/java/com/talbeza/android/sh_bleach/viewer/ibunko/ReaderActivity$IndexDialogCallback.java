/*
 * Passes the entry picked in the index dialog back to the reader activity. The entry arrives as a
 * BookMarkListItem, the type bookmarks also use, so index choices and bookmark jumps share one
 * item format.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.sh_bleach.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_bleach.viewer.common.IndexDialog$OnDoneIndexAdoptionListener;

class ReaderActivity$IndexDialogCallback implements IndexDialog$OnDoneIndexAdoptionListener {
    
    final ReaderActivity    activity;

    ReaderActivity$IndexDialogCallback(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    /**
     * Selecting an index entry jumps straight to it through startBookmarkJump.
     */
    @Override
    public final void onDoneIndexAdoption(BookMarkListItem item) {
        ReaderActivity.startBookmarkJump(this.activity, item);
    }
}
