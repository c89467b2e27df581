/*
 * Runs on the UI thread after a decryption pass, marks the first load and opens the book with the
 * BookInfo captured at construction.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.ibunko.BookInfo;

class ReaderActivity$PdfContentsDecryptHandler$1 implements Runnable {
    final ReaderActivity$PdfContentsDecryptHandler handler;
    final BookInfo bookInfo;

    ReaderActivity$PdfContentsDecryptHandler$1(ReaderActivity$PdfContentsDecryptHandler handler, BookInfo bookInfo) {
        super();
        this.handler = handler;
        this.bookInfo = bookInfo;
    }

    @Override
    public void run() {
        this.handler.activity.firstLoad = true;
        // The book opens unless the activity is both paused and awaiting a forced resume, and
        // never while it is finishing.
        if((!this.handler.activity.isPaused) || !this.handler.activity.forceResumeNeeded) {
            if(this.handler.activity.isFinishing()) {
                return;
            }

            ReaderActivity.openBook(this.handler.activity, this.bookInfo);
        }
    }
}
