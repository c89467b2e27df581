/*
 * Reacts to each page change from the page view and routes end-of-book work to the UI handler as
 * numbered messages. If reading aloud is active, it restarts first on every call. The rest runs
 * only in paged mode and only when the page differs from startPos, so a repeated report of the
 * same page changes nothing. Full books get the end-function dialog (5, closed by 8) and the
 * enquete (6, closed by 9). Look-inside books get the buy dialog (15) and may start a download.
 * When the activity is paused, the resume position is saved last.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.util.Log;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.nfbookreader.PageView$OnPageChangedListener;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.viewer.common.EndFunction$Enquete;
import com.talbeza.android.sh_bleach.viewer.common.ViewerConfig;
import com.talbeza.android.sh_bleach.viewer.common.ViewerConfig$ShowEndFunctionDialogType;

class ReaderActivity$PageChangedListener implements PageView$OnPageChangedListener {
    final  ReaderActivity activity;

    ReaderActivity$PageChangedListener(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override
    public final void onPageChanged(int currentPage, boolean finishAfterLoadIfNeeded, boolean isLastPageBeforeEndFunction) {
        if (this.activity.readAloudActive) {
            ReaderActivity.startReadAloud(this.activity, this.activity.autoSpeak);
        }
        if (this.activity.isPaged()) {
            // startPos is updated before anything else, so a second report of the same page stops
            // at this check.
            if (this.activity.startPos != currentPage) {
                this.activity.startPos = currentPage;
                this.activity.uiHandler.sendEmptyMessage(4);
                // This records whether this page asked to finish after load; ReaderActivity$NextContentListener$1
                // reads it later.
                this.activity.closingAfterPause = finishAfterLoadIfNeeded;
                this.activity.rescheduleHideMenu();
                if (!this.activity.isLookInside) {
                    // At the end, SHOW_LAST_PAGE opens the dialog here. Under FLICK_ON_LAST_PAGE,
                    // ReaderActivity$PageChangeFailureListener opens it when the user tries to
                    // turn past the last page.
                    if (finishAfterLoadIfNeeded) {
                        if (ViewerConfig.showEndFunctionDialogType == ViewerConfig$ShowEndFunctionDialogType.SHOW_LAST_PAGE) {
                            this.activity.uiHandler.sendEmptyMessage(5);
                        }
                    } else if (this.activity.endFunction != null && this.activity.endFunction.isShowing() && this.activity.endFunction.canDismiss()) {
                        this.activity.uiHandler.sendEmptyMessage(8);
                    }
                    // The enquete opens on the page just before the end function. On any other
                    // page a showing enquete is closed through message 9.
                    if (isLastPageBeforeEndFunction) {
                        this.activity.uiHandler.sendEmptyMessage(6);
                    } else if (this.activity.enquete != null) {
                        EndFunction$Enquete enquete = this.activity.enquete;
                        // The parameter is reused here to hold the enquete's showing state. It no
                        // longer means "last page before end function".
                        isLastPageBeforeEndFunction = this.activity.enquete.isShowing();
                        if (isLastPageBeforeEndFunction) {
                            this.activity.uiHandler.sendEmptyMessage(9);
                        }
                    }
                } else if (finishAfterLoadIfNeeded) {
                    if (ViewerConfig.showEndFunctionDialogType == ViewerConfig$ShowEndFunctionDialogType.SHOW_LAST_PAGE) {
                        this.activity.uiHandler.sendEmptyMessage(15);
                    }
                    // A look-inside book at its end loads BookInfo. If its online item matches
                    // status flags 24, a download of the content is requested without the flag
                    // set.
                    BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
                    if (bookInfo == null) {
                        Log.e("PUBLIS", "ReaderActivity:onPageChanged bookInfo is null");
                        // This return also skips the paused save below, so the resume position is
                        // not stored in this case.
                        return;
                    } else {
                        MGOnlineContentsListItem listItem = MGContentsManager.getOnlineItem(bookInfo.contentId);
                        if (listItem != null) {
                            if (listItem.matchesStatusFlags(24)) {
                                this.activity.downloadManager.requestDownload(bookInfo.contentId, false);
                            }
                        }
                    }
                }
                // When the activity is paused, the resume position is saved for the new page. A
                // missing BookInfo finishes the activity instead.
                if (this.activity.isPaused) {
                    BookInfo bookInfo = (BookInfo)Config.getInstance().getObject("BookInfo", null);
                    if (bookInfo == null) {
                        Log.e("PUBLIS", "ReaderActivity:onPageChanged bookInfo is null");
                        this.activity.finish();
                    }else{
                        ReaderActivity.saveResumePosition(this.activity, bookInfo);
                    }
                }
            }
        }
    }
}
