/*
 * Final step of applyShelfJsonData after the shelves were rewritten or cleared. It records the
 * pulled timestamp and sync interval as the BOOK_SHELF_LAST_SYNC_DATE and BOOK_SHELF_SYNC_INTERVAL
 * preferences and then reports RESULT_OK.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import com.talbeza.android.sh_bleach.bookshelf.ShelfUtils$AddToBookshelvesResultListener;
import com.talbeza.android.sh_bleach.bookshelf.ShelfUtils$Result;

import java.text.SimpleDateFormat;

class BookShelfSync$8
implements ShelfUtils$AddToBookshelvesResultListener {

    final BookShelfSync sync;
    final SimpleDateFormat dfl;
    final BookShelfJsonTools$BookShelfJsonData jsonData;
    final BookShelfSync$ApplyShelfJsonDataResultListener listener;

    BookShelfSync$8(BookShelfSync sync, SimpleDateFormat dfl, BookShelfJsonTools$BookShelfJsonData jsonData,
            BookShelfSync$ApplyShelfJsonDataResultListener listener) {
        this.sync = sync;
        this.dfl = dfl;
        this.jsonData = jsonData;
        this.listener = listener;
    }

    @Override
    public final void onResult(ShelfUtils$Result result) {
        // The ShelfUtils result is not examined, so the preferences are written whatever it is.
        // The date is written with the DateUtils format that buildBookshelfJsonData parses it
        // with, and the interval is written as a decimal string so that getSyncInterval can read
        // it back.
        sync.databaseManager.setPreference("BOOK_SHELF_LAST_SYNC_DATE", dfl.format(jsonData.timestamp));
        sync.databaseManager.setPreference("BOOK_SHELF_SYNC_INTERVAL", Integer.toString(jsonData.syncInterval));
        if (listener != null) {
            listener.onApplyResult(BookShelfSync$ApplyResult.RESULT_OK);
        }
    }
}
