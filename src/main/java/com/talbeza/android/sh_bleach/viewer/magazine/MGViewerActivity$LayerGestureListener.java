package com.talbeza.android.sh_bleach.viewer.magazine;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.talbeza.android.sh_bleach.viewer.common.ViewerUtil.TapPageMoveDirection;
import com.talbeza.android.sh_bleach.viewer.common.ViewerUtil;

/**
 * Hands taps, double taps and long presses on the pages to the layer view, whose items (links,
 * videos, sounds, ...) react to them.
 */
class MGViewerActivity$LayerGestureListener extends GestureDetector.SimpleOnGestureListener {
    final MGViewerActivity activity;

    MGViewerActivity$LayerGestureListener(MGViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (activity.viewManager.getLayerView().onClick(e)) {
            return true;
        }
        // A tap that no layer item takes and that turns no page (outside the side areas) brings up the view menu.
        if (ViewerUtil.getTapPageMoveDirection(activity, e.getX(), e.getY()) == TapPageMoveDirection.NONE) {
            activity.viewManager.showViewMenu();
            return true;
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return activity.viewManager.getLayerView().onDoubleTap(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        activity.viewManager.getLayerView().onLongTap(e);
    }
}
