package com.talbeza.android.sh_bleach.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.experimental.LazyApplication;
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
            Rect seen = new Rect();
            if (found != null && found.getGlobalVisibleRect(seen) && seen.height() == found.getHeight()) {
                return found;
            }
            if (!launcher.scroll(false)) {
                break;
            }
            launcher.pass(1);
        }
        throw new AssertionError("no \"" + text + "\"");
    }
}
