package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.nfbookreader.LinkTarget;

class ReaderActivity$29 implements Runnable {
    final ReaderActivity activity;
    final LinkTarget hyperLinkTarget;

    ReaderActivity$29(ReaderActivity readerActivity, LinkTarget linkTarget) {
        this.activity = readerActivity;
        this.hyperLinkTarget = linkTarget;
    }

    @Override
    public void run() {
        // The progress dialog is dismissed only when no hyperlink dialog was shown. The link count
        // is registered either way.
        if (!this.activity.displayHyperlinkDialog(this.hyperLinkTarget)) {
            this.activity.progressDialogManager.dismiss();
        }
        this.activity.registerHyperLinkCountUp();
    }
}
