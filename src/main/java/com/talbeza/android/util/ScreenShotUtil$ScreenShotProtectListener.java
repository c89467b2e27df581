/*
 * Public interface that declares no methods; the file observer uses it as its listener type.
 */
package com.talbeza.android.util;

public interface ScreenShotUtil$ScreenShotProtectListener {
}
