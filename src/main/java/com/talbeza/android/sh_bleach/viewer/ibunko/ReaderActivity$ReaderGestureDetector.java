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
        // Action 0 is ACTION_DOWN, 1 is ACTION_UP, 3 is ACTION_CANCEL. A down event hides an open
        // menu unless isLookInside is set. Every event then reaches the base detector.
        switch(motionevent.getAction()) {
        case 0:
            if(activity.isMenuShown() && !activity.isLookInside) {
                activity.hideMenuIfShown();
            }
            ReaderActivity.highlightAt(activity, motionevent.getX(), motionevent.getY());
            break;

        case 1:
            ReaderActivity.clearHighlightIfNotFilled(activity);
            break;

        case 3:
            ReaderActivity.clearHighlight(activity);
            break;

        default:
            break;
        }
        return super.onTouchEvent(motionevent);
    }
}
