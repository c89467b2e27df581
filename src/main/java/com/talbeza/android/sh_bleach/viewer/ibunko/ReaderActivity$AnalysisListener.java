/*
 * Called when the page view finishes analysing the book. A missing BookInfo closes the activity,
 * and a failed analysis is only logged. On success, a page direction that differs from the
 * activity's is adopted, and the UI handler gets message 16. The exception is OMF advanced content
 * shown as a single landscape page, which keeps its current direction.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.util.Log;

import com.talbeza.android.ibunko.BookEPUBIBunko$ContentType;
import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.BookInfo$PageDirection;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.nfbookreader.PageView$AnalysisListener;
import com.talbeza.android.nfbookreader.epub.BookEPUB$OMFPageViewType;
import com.talbeza.android.sh_bleach.viewer.common.ViewerUtil;

class ReaderActivity$AnalysisListener implements PageView$AnalysisListener {
    final ReaderActivity activity;

    ReaderActivity$AnalysisListener(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnalysisFinished(boolean flag) {
        BookInfo bookinfo = (BookInfo)Config.getInstance().getObject("BookInfo", (Object) null);
        if(bookinfo == null) {
            Log.e("PUBLIS", "ReaderActivity:onCreate bookInfo is null");
            activity.finish();
        } else
        if(!flag) {
            Log.w("PUBLIS", "ReaderActivity:onCreate onMinimalAnalysisFinished() failure");
        } else {
            BookInfo$PageDirection pagedirection = bookinfo.pageDirection;
            // Nothing changes when the book's direction already matches the activity's.
            if(pagedirection != activity.pageDirection) {
                BookEPUB$OMFPageViewType omfpageviewtype = activity.getOMFPageViewType();
                // The condition is skipped only when both hold: the content is OMF advanced and
                // the view type is LANDSCAPE_SINGLE.
                if(ViewerUtil.getContentType() != BookEPUBIBunko$ContentType.OMF_ADVANCED || omfpageviewtype != BookEPUB$OMFPageViewType.LANDSCAPE_SINGLE) {
                    activity.pageDirection = pagedirection;
                    activity.uiHandler.sendEmptyMessage(16);
                }
            }
        }
    }
}
