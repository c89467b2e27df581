/*
 * Looks up the link target at the tap's x and y in run(), posts ReaderActivity$SingleTapThread$1
 * to the UI handler to act on it, then clears the activity's tap-thread reference. The event and
 * BookInfo stay in fields for that runnable, which turns pages or follows links on the handler's
 * thread.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.view.MotionEvent;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.nfbookreader.CancellableThread;
import com.talbeza.android.nfbookreader.LinkTarget;

class ReaderActivity$SingleTapThread extends CancellableThread {
    final ReaderActivity    activity;
    final MotionEvent event;
    final BookInfo           bookInfo;


    ReaderActivity$SingleTapThread(ReaderActivity readerActivity, MotionEvent motionEvent, BookInfo bookInfo) {
        super();
        this.activity = readerActivity;
        this.event = motionEvent;
        this.bookInfo = bookInfo;
    }

    @Override
    public void run() {
        LinkTarget hyperLinkTarget = this.activity.pageView.getLinkTargetAt(this.event.getX(), this.event.getY());

        this.activity.uiHandler.post(new ReaderActivity$SingleTapThread$1(this, hyperLinkTarget));

        // The reference is cleared right after posting, before the runnable has necessarily run.
        ReaderActivity.clearTapThread(this.activity);
    }

}
