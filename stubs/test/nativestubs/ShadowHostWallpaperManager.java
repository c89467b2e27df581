/*
 * Stand-in for what the host lacks: Robolectric's own WallpaperManager shadow names a class of a later SDK
 * (android.app.wallpaper.WallpaperDescription) that SDK 35's android-all lacks, so the app's first use of the
 * manager fails. This is the device's wallpaper service, plainly: it keeps a copy of the picture set as the
 * wallpaper and asks for no size of its own (the app then sizes the picture to the screen).
 */
package nativestubs;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(WallpaperManager.class)
public class ShadowHostWallpaperManager {
    private static Bitmap wallpaper;

    /** The picture set as the wallpaper last, or null. */
    public static synchronized Bitmap getWallpaper() {
        return wallpaper;
    }

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        synchronized (ShadowHostWallpaperManager.class) {
            wallpaper = bitmap.copy(bitmap.getConfig(), false);
        }
    }

    @Implementation
    protected int getDesiredMinimumWidth() {
        return 0;
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return 0;
    }

    @Resetter
    public static synchronized void reset() {
        wallpaper = null;
    }
}
