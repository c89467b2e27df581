/*
 * Forwards single-finger touches to the GL handler. A down stores the start point and schedules
 * message 2. A move past the slop stores the current point and schedules message 3. An up stores
 * the end point and schedules message 4. Each message cancels any pending message of the same code
 * first, so at most one of each is queued. While the slide control view is visible, no points are
 * passed on. handleTouchEvent always returns false, so it never consumes an event.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.content.Context;
import android.view.MotionEvent;

public class MGNativeTouchHandler {
    protected MGViewerActivity viewerActivity;
    /**
     * A move must exceed 5 pixels on either axis from the last reported point. Smaller moves are
     * dropped and leave lastX and lastY unchanged.
     */
    private final int     touchSlop = 5;
    private float lastX;
    private float lastY;

    public MGNativeTouchHandler(Context context) {
        // The context must be an MGViewerActivity, or the cast throws ClassCastException.
        viewerActivity = (MGViewerActivity)context;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        boolean consumedFlag = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                MgvGLSurfaceView$GLHandler glHandler = viewerActivity.glSurfaceView.handler;
                int x = (int)event.getX();
                int y = (int)event.getY();
                if (viewerActivity.viewManager.slideControlView == null || !viewerActivity.viewManager.slideControlView.isVisible()) {
                    glHandler.startX = x;
                    glHandler.startY = y;
                    glHandler.cancelMessage(2);
                    glHandler.scheduleMessage(2, 0L);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touchSlop < Math.abs(lastX - event.getX())
                        || touchSlop < Math.abs(lastY - event.getY())) {
                    MgvGLSurfaceView$GLHandler glHandler = viewerActivity.glSurfaceView.handler;
                    int x = (int)event.getX();
                    int y = (int)event.getY();
                    if (viewerActivity.viewManager.slideControlView == null || !viewerActivity.viewManager.slideControlView.isVisible()) {
                        glHandler.currentX = x;
                        glHandler.currentY = y;
                        glHandler.cancelMessage(3);
                        glHandler.scheduleMessage(3, 0L);
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                MgvGLSurfaceView$GLHandler glHandler = viewerActivity.glSurfaceView.handler;
                int x = (int)event.getX();
                int y = (int)event.getY();
                // Unlike down and move, up returns without storing anything while the slide
                // control view is visible.
                if (viewerActivity.viewManager.slideControlView != null && viewerActivity.viewManager.slideControlView.isVisible()) {
                    break;
                }
                glHandler.endX = x;
                glHandler.endY = y;
                glHandler.cancelMessage(4);
                glHandler.scheduleMessage(4, 0L);
                break;
            }
        }
        return consumedFlag;
    }
}
