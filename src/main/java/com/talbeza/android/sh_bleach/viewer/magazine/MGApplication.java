/*
 * Subclasses the Android Application class without adding any behavior.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.app.Application;

public class MGApplication extends Application {
}
