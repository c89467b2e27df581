/*
 * Runs the wallpaper flows end to end through one Launcher, which starts the agreed home screen,
 * opens screens by link, taps views and lets time pass. Bundled wallpapers are checked first: one
 * thumbnail, its preview bitmap, and setting it as the device wallpaper. The test then waits for
 * the store list, places the store's wallpaper work, and opens it in the wallpaper viewer. The
 * second picture's first pixel is checked against its known colour.
 */
package com.talbeza.android.sh_bleach.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import nativestubs.ShadowHostWallpaperManager;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import com.talbeza.android.sh_bleach.DownloadedWork;
import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.start.Launcher;
import com.talbeza.android.sh_bleach.viewer.ViewerStarter;
import com.talbeza.android.sh_bleach.viewer.wallpaper.WallpaperViewerActivity;


/**
 * Wallpapers: the bundled ones (a com-access-wallpapers:// link) show as thumbnails, one tapped is viewed and set
 * as the device's wallpaper; the store's wallpaper work, placed with its licence as a download stores it (behind
 * the licence, in this test's own setup), opens in the wallpaper viewer with each of its pictures.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WallpaperTest {
    /**
     * Content id of the store's wallpaper work, used both to look it up in the store list and to
     * place its files.
     */
    static final String CID = "wallpaper-01";

    @Test
    public void showsSetsAndViewsWallpapers() throws Exception {
        Launcher launcher = new Launcher();
        Activity home = launcher.startAgreed();

        launcher.open("com-access-wallpapers://");
        launcher.pass(1);
        assertTrue(launcher.current() instanceof WallpaperActivity);
        GridView grid = launcher.current().findViewById(R.id.wallpaper_view_list);
        // The bundled set holds exactly one wallpaper, so child 0 is the only thumbnail.
        assertEquals(1, grid.getAdapter().getCount());
        launcher.tap(grid.getChildAt(0));
        launcher.pass(1);
        ImageView preview = launcher.current().findViewById(R.id.wallpaper_view_wallpaper_view_image);
        assertTrue(preview.isShown());
        assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
        launcher.tap(launcher.find(home.getString(R.string.set_wallpaper)));
        launcher.pass(2);
        assertEquals(home.getString(R.string.wallpaper_setting_done_success), ShadowToast.getTextOfLatestToast());
        // The shadow wallpaper manager keeps what was set, so a non-null value shows that the set
        // went through.
        assertNotNull(ShadowHostWallpaperManager.getWallpaper());
        // Two backs step out of the wallpaper screens before a view of the home screen is tapped.
        launcher.current().onBackPressed();
        launcher.current().onBackPressed();
        launcher.pass(1);

        launcher.tap(home.findViewById(0x7f0b00e8));
        MGOnlineContentsListItem item = null;
        // Polls one pass at a time, up to 20 passes, until the store list has loaded CID; the
        // assertion below then names the missing id.
        for (int second = 0; second < 20 && item == null; second++) {
            launcher.pass(1);
            item = MGContentsManager.getOnlineItem(CID);
        }
        assertNotNull("the store list holds " + CID, item);
        PBApplication app = (PBApplication) home.getApplication();
        // Placed only after the store item is known and before opening, so the viewer finds the
        // work's files and licence.
        DownloadedWork.place(app, CID, "wallpaper", "wallpaper");

        ViewerStarter.openContentWithSync(launcher.current(), item, app.getDatabaseManager(), app.getPurchaseContentsManager(), null);
        launcher.pass(2);
        assertTrue(String.valueOf(launcher.current()), launcher.current() instanceof WallpaperViewerActivity);
        grid = launcher.current().findViewById(R.id.wallpaper_view_list);
        // The work holds two pictures, and tapping child 1 shows the second one.
        assertEquals(2, grid.getAdapter().getCount());
        launcher.tap(grid.getChildAt(1));
        launcher.pass(1);
        preview = launcher.current().findViewById(R.id.wallpaper_view_wallpaper_view_image);
        assertTrue(preview.isShown());
        // The second picture of the work: its colour as the stub's data holds it, (200, 80, 60), drawn in RGB 565.
        int pixel = ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(0, 0);
        // A tolerance under 8 per channel allows for the rounding that 5-bit and 6-bit channels
        // bring.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - 200) < 8 && Math.abs(Color.green(pixel) - 80) < 8
                && Math.abs(Color.blue(pixel) - 60) < 8);
    }
}
