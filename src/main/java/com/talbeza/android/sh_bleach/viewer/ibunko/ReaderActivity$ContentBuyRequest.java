/*
 * Callbacks from the content purchase dialog. Starting a request does nothing. A ready content
 * opens the next viewer with its id and parameters, and a failed request closes the reader.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.os.Bundle;

import com.talbeza.android.sh_bleach.viewer.common.ContentBuyDlg$RequestInterface;

class ReaderActivity$ContentBuyRequest implements ContentBuyDlg$RequestInterface {
    final ReaderActivity activity;

    ReaderActivity$ContentBuyRequest(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }
    
    @Override
    public final void onRequestStart() {}

    @Override
    public final void onContentReady(String contentId, Bundle params) {
        ReaderActivity.startNextViewer(this.activity, contentId, params);
    }
    
    @Override
    public final void onRequestFailed() {
        this.activity.finish();
    }
}
