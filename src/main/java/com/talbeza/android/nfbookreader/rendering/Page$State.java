package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.talbeza.android.nfbookreader.PageView$ScrollState;
import com.talbeza.android.nfbookreader.concurrent.LockToken;

/**
 * What a page needs while it is shown. Acquired with Page.acquireState and released after use.
 */
public interface Page$State extends LockToken {
    DrawResult draw(Canvas canvas, RenderingParameter param, Sheet$AnomalyPageSizeDetector detector, boolean anomalyFound);

    /** Stops the work started for drawing. */
    void cancel();

    /** Resumes what cancel stopped. */
    void resume();

    /** Ends selection and playing on the page. */
    void dispose();

    void setScrollState(PageView$ScrollState scrollState);

    void handleMotionEvent(RelocatedMotionEvent event);

    void handleSelectionEvent(SelectionMotionEvent event);

    void setSelectionListener(SelectionListener listener);

    void setUserEventListener(UserEventListener listener);

    void select(String text, int page);

    boolean hitTest(PointF point);
}
