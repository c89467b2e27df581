package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.os.Bundle;

import com.talbeza.android.sh_bleach.viewer.common.ContentBuyDlg$RequestInterface;

/**
 * Callbacks for the buy dialog: a ready content id and its params go to the activity, and a failed
 * request finishes the reader.
 */
class ReaderActivity$38 implements ContentBuyDlg$RequestInterface {
    final ReaderActivity activity;

    ReaderActivity$38(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }
    
    @Override
    public final void onRequestStart() {}

    @Override
    public final void onContentReady(String contentId, Bundle params) {
        ReaderActivity.access$3900(this.activity, contentId, params);
    }
    
    @Override
    public final void onRequestFailed() {
        this.activity.finish();
    }
}
