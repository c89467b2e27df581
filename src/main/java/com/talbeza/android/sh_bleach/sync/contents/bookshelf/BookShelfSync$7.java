/*
 * Result listener for adding purchased contents when applyShelfJsonData ends without rewriting
 * shelves. A ShelfUtils RESULT_OK becomes ApplyResult RESULT_OK, and anything else becomes
 * RESULT_NOUPDATE. It leaves the stored sync date and interval untouched, and a null apply
 * listener, which applyShelfJsonData allows, turns the call into a no-op.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import com.talbeza.android.sh_bleach.bookshelf.ShelfUtils$AddToBookshelvesResultListener;
import com.talbeza.android.sh_bleach.bookshelf.ShelfUtils$Result;

class BookShelfSync$7
implements ShelfUtils$AddToBookshelvesResultListener {

    final BookShelfSync sync;
    final BookShelfSync$ApplyShelfJsonDataResultListener listener;

    BookShelfSync$7(BookShelfSync sync, BookShelfSync$ApplyShelfJsonDataResultListener listener) {
        this.sync = sync;
        this.listener = listener;
    }

    @Override
    public final void onResult(ShelfUtils$Result result) {
        BookShelfSync$ApplyResult applyResult = BookShelfSync$ApplyResult.RESULT_NOUPDATE;
        if (result == ShelfUtils$Result.RESULT_OK) {
            applyResult = BookShelfSync$ApplyResult.RESULT_OK;
        }
        if (listener != null) {
            listener.onApplyResult(applyResult);
        }
    }
}
