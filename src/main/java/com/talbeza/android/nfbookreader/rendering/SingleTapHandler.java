/*
 * Turns a touch sequence into a single-tap NORMAL event. DOWN records the position and counts
 * taps, MOVE beyond the touch slop stops tracking, and CANCEL resets both. UP on the first tap
 * posts a check that runs after the double-tap timeout. That check reports the tap only if no
 * second DOWN has arrived and tracking survived, and then it clears the count. The state fields
 * are shared with the posted Runnable, which runs on the Looper of the thread that handled UP.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.talbeza.android.nfbookreader.BookContentMotionEvent;

/**
 * 単タップを検出してNORMALイベントとして通知するクラス
 */
public class SingleTapHandler {

    private float downX = 0;
    private float downY = 0;
    boolean tracking = false;
    int tapCount = 0;

    public final void handleTouch(final RelocatedMotionEvent event, final UserEventListener listener) {
        int touchSlop = ViewConfiguration.getTouchSlop();
        final MotionEvent motionEvent = event.motionEvent;
        final PointF point = event.point;
        final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

        // Masking removes the pointer index from the action, and actions other than these four
        // leave the state unchanged.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                downX = point.x;
                downY = point.y;
                tracking = true;
                ++tapCount;
                break;

            // １回目のタッチアップの場合、ダブルタップ待ち時間の後に単タップとして通知する
            // 待ち時間中に２回目のタッチダウンがあれば通知しない
            case MotionEvent.ACTION_UP:
                if ( tapCount == 1) {
                    // The framework may recycle the original event after handleTouch returns, so
                    // the delayed Runnable keeps its own copy.
                    final MotionEvent copy = MotionEvent.obtain(motionEvent);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if ( tapCount == 1 && tracking) {
                                // The reported location is the relocated point rather than the raw
                                // screen coordinates.
                                copy.setLocation(point.x, point.y);
                                listener.onEvent(new BookContentMotionEvent(BookContentMotionEvent.EventType.NORMAL,
                                        null, copy));
                            }
                            // The count is reset even when nothing is reported. For a double tap,
                            // the second DOWN raises the count to 2, this check stays silent, and
                            // the next tap starts again at 1.
                            tapCount = 0;
                        }
                    }, doubleTapTimeout);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if ( tracking && ( Math.abs(downX - point.x) > touchSlop || Math.abs(downY - point.y) > touchSlop)) {
                    tracking = false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                tapCount = 0;
                break;
        }
    }
}
