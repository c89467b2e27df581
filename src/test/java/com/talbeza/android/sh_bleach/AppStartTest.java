package com.talbeza.android.sh_bleach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.sh_bleach.main.MainActivity;
import com.talbeza.android.sh_bleach.start.Launcher;

/**
 * The app started from its launcher intent, as the start does: the EULA on first start, then the home screen
 * with its five tabs. Texts and views are found through the ids public.xml pins. A tab under a dialog is refused
 * a tap, as the start's tap is.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {
    @Test
    public void startsFromItsLauncherIntentIntoTheHomeScreenTabs() throws Exception {
        Launcher launcher = new Launcher();
        Activity home = launcher.start();
        assertTrue(home instanceof MainActivity);

        View accept = launcher.find(home.getString(0x7f06001f));
        assertNotNull("EULA on first start", accept);
        accept.performClick();
        launcher.pass(1);
        assertEquals(0, Launcher.dialogs().size());

        String[] labels = {"トップ", "ストア", "コンテンツ", "設定", "ヘルプ"};
        int[] tabs = {0x7f0b00e7, 0x7f0b00e8, 0x7f0b00e9, 0x7f0b00ea, 0x7f0b00eb};
        for (int i = 0; i < tabs.length; i++) {
            View tab = home.findViewById(tabs[i]);
            assertTrue(labels[i], tab.isShown());
            assertEquals(labels[i], ((android.widget.TextView) tab).getText().toString());
        }

        // the 設定 tab under 設定を初期化's question is refused, not taken for the question's text holding 設定
        launcher.tap("設定");
        launcher.pass(1);
        launcher.scroll(false);
        launcher.tap("設定を初期化");
        launcher.pass(1);
        assertNull("設定 lies under the dialog", launcher.reachable("設定"));
    }
}
