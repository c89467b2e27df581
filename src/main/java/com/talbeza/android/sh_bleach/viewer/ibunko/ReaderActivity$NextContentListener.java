/*
 * Listens for the end function's preparation to finish and moves the follow-up onto uiHandler's
 * thread, where the posted runnable reads and clears the activity's finish flags.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.sh_bleach.viewer.common.EndFunctionUtils$OnPrepareFinishedListener;

class ReaderActivity$NextContentListener implements EndFunctionUtils$OnPrepareFinishedListener {
    final ReaderActivity activity;

    ReaderActivity$NextContentListener(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override
    public final void onPrepareFinished() {
        this.activity.uiHandler.post(new ReaderActivity$NextContentListener$1(this));
    }
}
