// Stand-in for com.google.android.maps.MapActivity of the Google Maps Android API v1 (maps.jar of
// the retired "Google APIs" SDK add-on), which no registry serves: the base activity of a screen
// that shows a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    /** Whether the map shows route information; the terms of the Maps API asked for this. */
    protected abstract boolean isRouteDisplayed();
}
