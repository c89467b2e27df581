// Stand-in for com.google.android.maps.Overlay of the Google Maps Android API v1 (maps.jar of the
// retired "Google APIs" SDK add-on), which no registry serves: something a MapView draws over the
// map and offers touches to.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        return false;
    }
}
