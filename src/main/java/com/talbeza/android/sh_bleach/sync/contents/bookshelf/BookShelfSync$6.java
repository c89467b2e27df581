/*
 * Auth listener passed to enqueueAuthRequest when a pull gets error code -5. It keeps the pull
 * listener and, when the auth result arrives, hands the success flag and error code to a new
 * minimum-priority thread running BookShelfSync$6$1.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import com.talbeza.android.sh_bleach.common.MGAccountManager$AccountManagerAuthListener;

class BookShelfSync$6 
implements MGAccountManager$AccountManagerAuthListener {

    final BookShelfSync sync;
    final BookShelfSync$ConnectPullResultListener listener;

    BookShelfSync$6(BookShelfSync sync, BookShelfSync$ConnectPullResultListener listener) {
        this.sync = sync;
        this.listener = listener;
    }

    @Override
    public final boolean onAuthError(int authType, String errorCode) {
        return false;
    }

    @Override
    public final void onAuthResult(boolean isSuccess, int ecode, String errorCode) {
        Thread thread = new Thread(new BookShelfSync$6$1(this, isSuccess, errorCode));
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }
}
