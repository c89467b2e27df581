/*
 * Turns an apply result into the test listener's completion call: whatever ApplyResult
 * applyShelfJsonData reports, a non-null test listener receives onTestApplied, and a null listener
 * makes the callback do nothing.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

class BookShelfSync$13
implements BookShelfSync$ApplyShelfJsonDataResultListener {

    final BookShelfSync sync;
    final BookShelfSync$DoTestApplyBookshelfDBResultListener listener;

    BookShelfSync$13(BookShelfSync sync, BookShelfSync$DoTestApplyBookshelfDBResultListener listener) {
        this.sync = sync;
        this.listener = listener;
    }

    @Override
    public final void onApplyResult(BookShelfSync$ApplyResult applyResult) {
        if (this.listener != null) {
            BookShelfSync$DoTestApplyBookshelfDBResultListener testListener = this.listener;
            BookShelfSync$ApplyResult ngResult = BookShelfSync$ApplyResult.RESULT_NG;
            testListener.onTestApplied();
        }
    }
}
