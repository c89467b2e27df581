/*
 * Receives the page view's low-resolution notice and posts the toast runnable through the page
 * view, so the toast runs on the UI thread whatever thread reported the change.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.nfbookreader.PageView$LowResolutionModeListener;

class ReaderActivity$LowResolutionModeListener implements PageView$LowResolutionModeListener {
    final ReaderActivity activity;

    ReaderActivity$LowResolutionModeListener(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLowResolutionModeEntered() {
        activity.pageView.post(new ReaderActivity$LowResolutionModeListener$1(this));
    }
}
