package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.sh_bleach.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_bleach.viewer.common.IndexDialog$OnDoneIndexAdoptionListener;

class ReaderActivity$34 implements IndexDialog$OnDoneIndexAdoptionListener {
    
    final ReaderActivity    activity;

    ReaderActivity$34(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    /**
     * Selecting an index entry jumps straight to it through pageJump.
     */
    @Override
    public final void onIndexAdopted(BookMarkListItem item) {
        this.activity.pageJump(item);
    }
}
