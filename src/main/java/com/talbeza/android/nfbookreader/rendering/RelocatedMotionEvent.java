package com.talbeza.android.nfbookreader.rendering;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * A touch event with its point mapped into the coordinates of the sheet or page it is passed to.
 */
public class RelocatedMotionEvent {
    public final MotionEvent motionEvent;
    public final PointF point;

    public RelocatedMotionEvent(MotionEvent motionEvent, PointF point) {
        this.motionEvent = motionEvent;
        this.point = point;
    }
}
