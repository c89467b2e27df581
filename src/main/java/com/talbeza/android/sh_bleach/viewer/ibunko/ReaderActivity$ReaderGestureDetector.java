/*
 * Wraps the platform gesture detector so that each touch first updates the reader's menu and tap
 * highlight, and is then passed to the base detector, which reports gestures to the listener. Down
 * places the highlight, up and cancel clear it, and other actions leave it alone.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

class ReaderActivity$ReaderGestureDetector extends GestureDetector {

    final ReaderActivity activity;

    ReaderActivity$ReaderGestureDetector(ReaderActivity activity, Context context, GestureDetector.OnGestureListener ongesturelistener) {
        super(context, ongesturelistener);
        this.activity = activity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        // A down event hides an open
        // menu unless isLookInside is set. Every event then reaches the base detector.
        switch(motionevent.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if(activity.isMenuShown() && !activity.isLookInside) {
                activity.hideMenuIfShown();
            }
            // This runs on every down, whether or not a menu was hidden just before.
            ReaderActivity.highlightAt(activity, motionevent.getX(), motionevent.getY());
            break;

        case MotionEvent.ACTION_UP:
            ReaderActivity.clearHighlightIfNotFilled(activity);
            break;

        // Cancel calls the unconditional clear instead of the variant used on up.
        case MotionEvent.ACTION_CANCEL:
            ReaderActivity.clearHighlight(activity);
            break;

        default:
            break;
        }
        return super.onTouchEvent(motionevent);
    }
}
