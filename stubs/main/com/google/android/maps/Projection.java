// Stand-in for com.google.android.maps.Projection of the Google Maps Android API v1 (maps.jar of
// the retired "Google APIs" SDK add-on), which no registry serves: converts between screen pixels
// of a MapView and GeoPoints.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
    GeoPoint fromPixels(int x, int y);

    Point toPixels(GeoPoint in, Point out);
}
