package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.talbeza.android.nfbookreader.PageView$ScrollState;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.concurrent.LockToken;

/**
 * What a sheet needs while it is shown: drawing and the user's interaction with it. Acquired with
 * Sheet.acquireState and released when no longer used.
 */
public interface Sheet$State extends LockToken {
    /** A bitmap of the page with the sort key, fitted into outputSize. */
    Bitmap renderBitmap(int sortKey, Size2D outputSize);

    DrawResult draw(Canvas canvas, boolean doDrawGutter, RenderingParameter param);

    /** Ends the selection and any activity started on the pages. */
    void dispose();

    /** Stops what the pages are playing or showing, leaving the state usable. */
    void reset();

    void setScrollState(PageView$ScrollState scrollState);

    void onMotionEvent(RelocatedMotionEvent event);

    void onSelectionMotion(SelectionMotionEvent event);

    void setSelectionListener(SelectionListener listener);

    void setUserEventListener(UserEventListener listener);

    void setSearchHighlight(String keyword, int page);

    /** Starts a selection at point; false when there is nothing to select there. */
    boolean handleTap(PointF point);
}
