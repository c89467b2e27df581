/*
 * Auth listener passed to enqueueAuthRequest when a push gets error code -5. It keeps the push
 * arguments so that BookShelfSync$5$1 can repeat exactly the same push.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import com.talbeza.android.sh_bleach.common.MGAccountManager$AccountManagerAuthListener;

class BookShelfSync$5 
implements MGAccountManager$AccountManagerAuthListener {

    final BookShelfSync sync;
    final String shelfJson;
    final boolean forceWrite;
    final BookShelfSync$ConnectPushResultListener listener;

    BookShelfSync$5(BookShelfSync sync, String shelfJson, boolean forceWrite, BookShelfSync$ConnectPushResultListener listener) {
        this.sync = sync;
        this.shelfJson = shelfJson;
        this.forceWrite = forceWrite;
        this.listener = listener;
    }

    @Override
    public final boolean onAuthError(int authType, String errorCode) {
        return false;
    }

    @Override
    public final void onAuthResult(boolean isSuccess, int ecode, String errorCode) {
        // The follow-up runs on a new minimum-priority thread, so the repeated push does not run
        // on the thread that delivered the auth result. The ecode argument is not used.
        Thread thread = new Thread(new BookShelfSync$5$1(this, isSuccess, errorCode));
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }
}
