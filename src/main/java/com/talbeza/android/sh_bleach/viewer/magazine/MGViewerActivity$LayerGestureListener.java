package com.talbeza.android.sh_bleach.viewer.magazine;

import android.view.GestureDetector;
import android.view.MotionEvent;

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
        return activity.viewManager.getLayerView().onClick(e);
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
