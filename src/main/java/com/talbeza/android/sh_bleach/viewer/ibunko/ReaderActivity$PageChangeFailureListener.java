/*
 * Runs when the page view reports a failed page turn; it matters only when the end-function dialog
 * type is FLICK_ON_LAST_PAGE and the view is on its last page. In that case it posts message 15
 * (buy dialog) for look-inside books, or message 5 (end-function dialog) for other books, to the
 * UI handler.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.nfbookreader.PageView$PageChangeFailureListener;
import com.talbeza.android.sh_bleach.viewer.common.ViewerConfig;
import com.talbeza.android.sh_bleach.viewer.common.ViewerConfig$ShowEndFunctionDialogType;

class ReaderActivity$PageChangeFailureListener implements PageView$PageChangeFailureListener {
    final ReaderActivity activity;

    ReaderActivity$PageChangeFailureListener(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override
    public final void onPageChangeFailed() {
        // Under any other dialog type a failed turn does nothing, even on the last page.
        if (ViewerConfig.showEndFunctionDialogType == ViewerConfig$ShowEndFunctionDialogType.FLICK_ON_LAST_PAGE) {
            boolean isAtLastPage = this.activity.pageView.isLastPage();
            if (isAtLastPage) {
                if (this.activity.isLookInside) {
                    this.activity.uiHandler.sendEmptyMessage(15);
                } else {
                    this.activity.uiHandler.sendEmptyMessage(5);
                }
            }
        }
    }
}
