/*
 * Connects the page view's progress-dialog callbacks to UI handler messages. show always posts
 * message 1. dismiss posts message 2, which restarts the menu-hide timer and runs
 * onFirstPageDrawn, but only for BOOK_CREATION and only while the activity is not destroyed. Every
 * other situation is ignored.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.nfbookreader.ProgressDialogManager;
import com.talbeza.android.nfbookreader.ProgressDialogManager$Situation;

class ReaderActivity$ReaderProgressDialogManager implements ProgressDialogManager {
    final ReaderActivity activity;

    ReaderActivity$ReaderProgressDialogManager(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void show() {
        // Message 1 shows the loading dialog while the book is being created.
        activity.uiHandler.sendEmptyMessage(1);
    }

    @Override
    public final void dismiss(ProgressDialogManager$Situation situation) {
        boolean flag = false;
        if(!activity.destroyed) {
            switch(situation) {
            case BOOK_CREATION:
                flag = true;
                break;

            default:
                break;
            }
            if(flag) {
                // A delay of zero still queues message 2 behind messages already posted, rather
                // than handling it inline.
                activity.uiHandler.sendEmptyMessageDelayed(2, 0L);
            }
        }
    }
}
