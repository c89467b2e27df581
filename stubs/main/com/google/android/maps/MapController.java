// Stand-in for com.google.android.maps.MapController of the Google Maps Android API v1 (maps.jar
// of the retired "Google APIs" SDK add-on), which no registry serves: moves and zooms its MapView.
package com.google.android.maps;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /** Centres the map on the point (this stand-in does not animate). */
    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
        mapView.invalidate();
    }

    /** Zooms in one level, keeping the point at pixel (x, y) where it is on the screen. */
    public boolean zoomInFixing(int x, int y) {
        if (mapView.zoom >= 21) {
            return false;
        }
        GeoPoint fixed = mapView.getProjection().fromPixels(x, y);
        GeoPoint c = mapView.center;
        // At twice the scale the centre moves halfway towards the fixed point.
        mapView.center = new GeoPoint(
                fixed.getLatitudeE6() + (c.getLatitudeE6() - fixed.getLatitudeE6()) / 2,
                fixed.getLongitudeE6() + (c.getLongitudeE6() - fixed.getLongitudeE6()) / 2);
        mapView.zoom++;
        mapView.invalidate();
        return true;
    }

    /** Sets the zoom level, kept within 1 to 21, and returns the level set. */
    public int setZoom(int zoomLevel) {
        mapView.zoom = Math.max(1, Math.min(21, zoomLevel));
        mapView.invalidate();
        return mapView.zoom;
    }
}
