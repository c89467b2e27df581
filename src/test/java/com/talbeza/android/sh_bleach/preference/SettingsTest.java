package com.talbeza.android.sh_bleach.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.talbeza.android.nfbookreader.StaticConfig;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.start.Launcher;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Map;

/**
 * The settings tab's own rows: the notice check boxes and 設定を初期化.
 */
@RunWith(NativeStubRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsTest {
    @Test
    public void resetStoresTheDefaultsAndShowsThem() throws Exception {
        Launcher launcher = new Launcher();
        Activity home = launcher.start();
        launcher.find(home.getString(0x7f06001f)).performClick();
        launcher.pass(1);
        home.findViewById(0x7f0b00ea).performClick();
        launcher.pass(2);

        launcher.tap(reach(launcher, "お知らせを受け取る"));
        launcher.pass(1);
        launcher.tap(reach(launcher, "続刊のお知らせを受け取る"));
        launcher.pass(1);
        assertEquals(0, stored().get("gcm"));
        assertEquals(false, box(reach(launcher, "お知らせを受け取る")).isChecked());

        launcher.tap(reach(launcher, "設定を初期化"));
        launcher.pass(1);
        launcher.tap(launcher.find("はい"));
        launcher.pass(1);
        assertEquals("設定を初期状態に戻しました。", ShadowToast.getTextOfLatestToast());
        assertTrue("notices box", box(reach(launcher, "お知らせを受け取る")).isChecked());
        assertTrue("sequel box", box(reach(launcher, "続刊のお知らせを受け取る")).isChecked());
        assertEquals(1, stored().get("gcm"));
        assertEquals(1, stored().get("gcm_sequel"));
    }

    /** The settings as config.plist holds them. */
    static Map<?, ?> stored() throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(StaticConfig.configPath))) {
            return (Map<?, ?>) in.readObject();
        }
    }

    static CheckBox box(View title) {
        View row = title;
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return (CheckBox) row.findViewById(R.id.setting_preference_checkbox);
    }

    /** Scrolls the screen's lists down, a screenful at a time, until the text shows. */
    static View reach(Launcher launcher, String text) throws Exception {
        for (int turn = 0; turn < 20; turn++) {
            View found = launcher.find(text);
            android.graphics.Rect seen = new android.graphics.Rect();
            if (found != null && found.getGlobalVisibleRect(seen) && seen.height() == found.getHeight()) {
                return found;
            }
            ListView list = firstList(launcher.current().getWindow().getDecorView());
            if (list == null) {
                break;
            }
            drag(list, list.getHeight() / 2);
            launcher.pass(1);
        }
        throw new AssertionError("no \"" + text + "\"");
    }

    /** A finger's drag up the list by the given pixels, slow enough not to fling. */
    static void drag(View list, int by) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f, y = at[1] + list.getHeight() * 3 / 4f;
        View root = list.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + step * 100, android.view.MotionEvent.ACTION_MOVE, x, y - by * step / 10f, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2000, android.view.MotionEvent.ACTION_UP, x, y - by, 0));
    }

    private static ListView firstList(View view) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof ListView && view.canScrollVertically(1)) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                ListView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
