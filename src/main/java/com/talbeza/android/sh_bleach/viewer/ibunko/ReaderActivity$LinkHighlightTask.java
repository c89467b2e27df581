/*
 * Runnable that follows a hyperlink target in the activity. When followLinkTarget returns false,
 * the DRAWING_CURRENT progress dialog is dismissed here; when it returns true, the dialog is left
 * showing.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.nfbookreader.ProgressDialogManager$Situation;
import com.talbeza.android.nfbookreader.LinkTarget;

class ReaderActivity$LinkHighlightTask implements Runnable {
    final ReaderActivity activity;
    final LinkTarget hyperLinkTarget;

    ReaderActivity$LinkHighlightTask(ReaderActivity readerActivity, LinkTarget linkTarget) {
        this.activity = readerActivity;
        this.hyperLinkTarget = linkTarget;
    }

    @Override
    public void run() {
        if (!ReaderActivity.followLinkTarget(this.activity, this.hyperLinkTarget)) {
            this.activity.progressDialogManager.dismiss(ProgressDialogManager$Situation.DRAWING_CURRENT);
        }
    }
}
