package com.talbeza.android.sh_bleach.store;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.sh_bleach.start.Launcher;

/**
 * The store tab after the EULA: the contents list is fetched from the stub store server, stored, synced with the
 * user's contents and shown in the tab's list (the comic tab lists the works tagged "XMMixed" in store_front).
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StoreListTest {
    @Test
    public void storeTabListsTheStubWorks() throws Exception {
        Launcher launcher = new Launcher();
        Activity home = launcher.start();
        launcher.find(home.getString(0x7f06001f)).performClick();
        launcher.pass(1);

        launcher.tap(home.findViewById(0x7f0b00e8));
        View title = null;
        for (int second = 0; second < 20 && (title == null || !title.isShown()); second++) {
            launcher.pass(1);
            title = launcher.find("見本コミック 第3巻");
        }
        assertNotNull("a stub work in the store tab's list", title);
        assertTrue(title.isShown());
    }
}
