package com.talbeza.android.nfbookreader.rendering;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * A touch event during text selection, telling whether it grabbed the start or the end handle.
 */
public class SelectionMotionEvent extends RelocatedMotionEvent {
    public final boolean startHandle;
    public final boolean endHandle;

    public SelectionMotionEvent(MotionEvent motionEvent, PointF point, boolean startHandle, boolean endHandle) {
        super(motionEvent, point);
        this.startHandle = startHandle;
        this.endHandle = endHandle;
    }
}
