/*
 * Receives scale-change notices from the page view and responds only by calling the static
 * ReaderActivity.isSupported, whose result is discarded.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.nfbookreader.PageView$ScaleListener;

class ReaderActivity$ScaleListener implements PageView$ScaleListener {
    final ReaderActivity activity;

    ReaderActivity$ScaleListener(ReaderActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onScaleChanged() {
        ReaderActivity.isSupported();
    }
}
