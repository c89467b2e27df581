// Stand-in for com.google.android.maps.MyLocationOverlay of the Google Maps Android API v1
// (maps.jar of the retired "Google APIs" SDK add-on), which no registry serves: follows the
// device's last known location from the LocationManager while enabled.
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay {
    private final Context context;
    private final MapView mapView;
    private boolean enabled = false;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
    }

    public boolean enableMyLocation() {
        enabled = true;
        return getLastLocation() != null;
    }

    public void disableMyLocation() {
        enabled = false;
    }

    /** The last known position while enabled, else null. */
    public GeoPoint getMyLocation() {
        if (!enabled) {
            return null;
        }
        Location location = getLastLocation();
        if (location == null) {
            return null;
        }
        return new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }

    private Location getLastLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        try {
            Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
