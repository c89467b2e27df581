package com.talbeza.android.sh_bleach.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.main.MainActivity;
import com.talbeza.android.sh_bleach.start.Launcher;

import stubserver.StoreServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The notices and the store's ads: after the start's sign-in to the store, with お知らせを受け取る on (its
 * default), the notice service fetches the update notice (the stub's "default" ad) and posts it; its tap opens
 * the store tab. The store tab's 特集 screen asks the ad server for its banner spots 1-3 and its list spot 5
 * (stubs/server-data/ads.json) and shows a banner in each place: the ads' own pictures, which netad caches under
 * the device's own path /data/data/&lt;package&gt; (the start links it to the run's data folder), a spot first
 * showing its default picture; a tap on an ad's picture follows its action.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdsAndNoticesTest {
    @Test
    public void noticeOpensTheStoreWhoseFeaturedScreenShowsTheAdSpots() throws Exception {
        Launcher launcher = new Launcher();
        Activity home = launcher.startAgreed();
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int second = 0; second < 10 && shadowOf(manager).getAllNotifications().isEmpty(); second++) {
            launcher.pass(1);
        }
        List<Notification> notices = shadowOf(manager).getAllNotifications();
        assertEquals(1, notices.size());
        assertEquals("新しい見本が入りました", notices.get(0).tickerText.toString());
        assertNull("the store tab not shown yet", launcher.find("特集"));

        notices.get(0).contentIntent.send();
        launcher.pass(2);
        assertTrue(launcher.current() instanceof MainActivity);
        launcher.tap(launcher.find("特集"));
        for (int second = 0; second < 10 && StoreServer.adSpots().size() < 5; second++) {
            launcher.pass(1);
        }
        List<String> spots = StoreServer.adSpots();
        assertEquals("the notice's spot first", "YOUR_AD_SECRET_KEY", spots.get(0));
        assertTrue(spots.toString(), spots.containsAll(List.of("storeapp_spot1_ipad", "storeapp_spot2_iphone",
                "storeapp_spot3_iphone", "storeapp_spot5_iphone")));
        View screen = launcher.find("コミック").getRootView();
        assertEquals("banner spots 1-3", 3, shown(screen, AdViewFlipperCount.FLIPPERS));
        assertEquals("list spot 5 banners", 4, shown(screen, AdViewFlipperCount.LIST_BANNERS));

        // spot 2 shows its default picture first and turns to its ad's own picture at the flip (10 s); a tap on
        // that picture follows the ad's action: that work's detail
        ViewFlipper spot2 = (ViewFlipper) flippers(screen, new ArrayList<>()).get(1);
        for (int second = 0; second < 15 && !(spot2.getCurrentView() instanceof PBAdView); second++) {
            launcher.pass(1);
        }
        launcher.tap(spot2.getCurrentView().findViewById(R.id.pbad_banner_button_image));
        launcher.pass(3);
        assertNotNull("the ad's work", launcher.find("見本画集 色の本"));
    }

    private static List<View> flippers(View view, List<View> found) {
        if (view.isShown() && view.getClass().getSimpleName().equals("AdViewFlipper")) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                flippers(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private enum AdViewFlipperCount { FLIPPERS, LIST_BANNERS }

    /** How many of the visible ad views of that kind show a picture. */
    private static int shown(View view, AdViewFlipperCount kind) {
        if (!view.isShown()) {
            return 0;
        }
        String name = view.getClass().getSimpleName();
        if (kind == AdViewFlipperCount.FLIPPERS ? name.equals("AdViewFlipper") : name.equals("UnFocusedPBAdView")) {
            return hasPicture(view) ? 1 : 0;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += shown(((ViewGroup) view).getChildAt(i), kind);
            }
        }
        return count;
    }

    private static boolean hasPicture(View view) {
        if (view instanceof android.widget.ImageView) {
            return view.isShown() && ((android.widget.ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasPicture(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
