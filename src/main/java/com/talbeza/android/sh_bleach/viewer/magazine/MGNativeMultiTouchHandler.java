/*
 * Turns two-finger gestures into zoom commands for the GL handler. Every event it does not consume
 * goes to MGNativeTouchHandler's single-finger handling. pointerCount follows the finger count
 * from down and up actions and is clamped to 0..2. In display mode 0, a second finger only marks a
 * pinch and schedules action 1. In mode 1, the distance between the first two pointers drives a
 * zoom value: message 24 is sent during moves and 25 when a finger lifts. The fields carry pinch
 * state from event to event within one gesture.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.content.Context;
import android.view.MotionEvent;

import com.talbeza.android.sh_bleach.common.MGNativeManager;

public class MGNativeMultiTouchHandler extends MGNativeTouchHandler {

    private int pointerCount = 0;     //ピンチイン/アウトの制御用に、マルチタッチしている指の本数を記録しておくためのcounter

    /**
     * Zero means no starting distance has been measured. It is set when two fingers are first seen
     * and cleared on ACTION_DOWN or on dropping back to one finger.
     */
    private int pinchBaseDistance = 0;     //ピンチイン/アウトの制御用に、イベントが発火した時のスタートの距離を記録しておくための距離
    private int lastDistance = 0;   //直前のMOVEイベントが発生した時点での距離
    /**
     * baseOffset is the minimum wide-pane scale, and maxOffset is the scale above it at pinch
     * start. zoomOffset starts at maxOffset and accumulates applied changes. zoomDelta is the last
     * offset sent, and stays 0 when no move passed the threshold.
     */
    private int maxOffset = 0;
    private int zoomOffset = 0;
    private int baseOffset = 0;
    private int zoomDelta = 0;
    private boolean pinching = false;

    public MGNativeMultiTouchHandler(Context context) {
        super(context);
    }

    @Override
    public final boolean handleTouchEvent(MotionEvent event) {
        boolean consumedFlag = false;

        int displayType = viewerActivity.glSurfaceView.displayMode;
        switch (displayType) {
        case 0:
            // While MGNativeManager.nativeIsDoMotionX() is true, mode 0 consumes the event with no
            // other handling.
            if (MGNativeManager.nativeIsDoMotionX()) {
                consumedFlag = true;
                return consumedFlag;
            }

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pointerCount = 1;
                pinchBaseDistance = 0;
                pinching = false;
                break;
            case MotionEvent.ACTION_UP:
                pointerCount = 0;
                if (pinching) {
                    pinching = false;
                    consumedFlag = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
                pointerCount++;
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
                pointerCount--;
                break;
            default:
                break;
            }

            // Two fingers in mode 0 start a pinch: action 1 is scheduled and grab scrolling is
            // cleared. Every later event is consumed until the next ACTION_UP or ACTION_DOWN.
            if (2 == pointerCount) {
                pinching = true;
                viewerActivity.glSurfaceView.handler.scheduleAction(1);
                viewerActivity.viewManager.clearGrabScroll();
            }

            if (pinching) {
                consumedFlag = true;
            }
            break;
        case 1:
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pointerCount = 1;
                pinchBaseDistance = 0;
                pinching = false;
                break;
            case MotionEvent.ACTION_UP:
                pointerCount = 0;
                if (pinching) {
                    pinching = false;
                    consumedFlag = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
                pointerCount++;
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
                pointerCount--;
                break;
            case MotionEvent.ACTION_MOVE:
                // Zoom needs two fingers and a measured base distance. A move with one finger
                // during a pinch is still consumed so it does not scroll.
                if (2 == pointerCount && 0 != pinchBaseDistance) {
                    double x = Math.abs(event.getX(0) - event.getX(1));
                    double y = Math.abs(event.getY(0) - event.getY(1));
                    int currentDistance = (int)Math.sqrt(x * x + y * y);
                    // Changes of 10 pixels or less are skipped without moving lastDistance, so
                    // slow spreads add up until they pass the threshold.
                    if (10 < Math.abs(currentDistance - lastDistance) ) {
                        int rate = 80;
                        // The native display mode picks the gain per pixel: 80 in mode 0, 72
                        // otherwise.
                        if (0 != viewerActivity.glSurfaceView.nativeGetDisplayMode()) {
                            rate = 72;
                        }

                        // Example: zoomOffset 1000, rate 80, and a distance from 200 to 215 give
                        // 1000+80*15 = 2200. With a minimum scale of 500, the cap is 500*4-500 =
                        // 1500, so 2000 is sent.
                        zoomDelta = zoomOffset + rate * (currentDistance - lastDistance);

                        if (zoomDelta < 0) {
                            zoomDelta = 0;
                        } else if (MGNativeManager.getWidePaneMinScale() * 4 - baseOffset < zoomDelta) {
                            // 最小倍率の4倍を上限とする
                            zoomDelta = MGNativeManager.getWidePaneMinScale() * 4 - baseOffset;
                        }
                        viewerActivity.glSurfaceView.handler.scheduleWithValue(24, (zoomDelta + baseOffset));
                        lastDistance = currentDistance;
                        zoomOffset = zoomDelta;
                    }
                    consumedFlag = true;
                } else if (pinching) {
                    consumedFlag = true;
                }
                break;
            default:
                break;
            }//end switch

            // This runs after the switch, so the event that brings two fingers records the start
            // distance from pointers 0 and 1. Growth then continues from the current scale, not
            // the minimum.
            if (2 == pointerCount && 0 == pinchBaseDistance) {
                double x = Math.abs(event.getX(0) - event.getX(1));
                double y = Math.abs(event.getY(0) - event.getY(1));
                pinchBaseDistance = (int)Math.sqrt(x * x + y * y);
                lastDistance = pinchBaseDistance;
                baseOffset = MGNativeManager.getWidePaneMinScale();
                maxOffset = MGNativeManager.getWidePaneScale() - baseOffset;
                zoomOffset = maxOffset;
                zoomDelta = 0;
                viewerActivity.viewManager.clearGrabScroll();
                pinching = true;
                consumedFlag = true;
            } else if (1 == pointerCount && 0 != pinchBaseDistance) {
                pinchBaseDistance = 0;

                // 拡大縮小していない場合はマウスイベントとして通知する
                if (0 == zoomDelta) {
                    viewerActivity.glSurfaceView.handler
                    .sendMouseEvent(viewerActivity.getDisplayWidth() / 2, viewerActivity.getDisplayHeight() / 2, 2);
                } else {
                    viewerActivity.glSurfaceView.handler.scheduleWithValue(25, (zoomDelta + baseOffset));
                }

            } else if (pointerCount < 0) {
                pointerCount = 0;
                consumedFlag = true;
            } else if (2 < pointerCount) {
                //3本以上の指は2本として扱う
                pointerCount = 2;
                consumedFlag = true;
            }
            break;
        }

        // Unconsumed events go to the single-finger drag handling. This covers mode-1 one-finger
        // events and display modes other than 0 or 1.
        if (false == consumedFlag) {
            consumedFlag = super.handleTouchEvent(event);
        }

        return consumedFlag;
    }


}
