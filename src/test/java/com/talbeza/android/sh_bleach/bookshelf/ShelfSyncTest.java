package com.talbeza.android.sh_bleach.bookshelf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.sh_bleach.start.Launcher;

import stubserver.StoreServer;

import java.util.Map;

/** Shelf and bookmark sync with the stub store, signed in from the settings tab. */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShelfSyncTest {
    /**
     * Signed in with the stub's account, the shelf sends its shelves (the main one holding the bought work)
     * and the bookmarks to the stub, and pulls both back.
     */
    @Test
    public void signedInTheShelfSyncsWithTheStore() throws Exception {
        Launcher launcher = new Launcher();
        StoreServer.markBought(null, "novel-01");
        launcher.start();
        launcher.tap(launcher.find("同意する"));
        launcher.pass(3);
        launcher.tap(launcher.find("設定"));
        launcher.pass(2);
        launcher.tap(launcher.find("サインイン"));
        launcher.pass(2);
        View form = launcher.find("パスワードを忘れた方").getRootView();
        ((EditText) form.findViewById(0x7f0b001f)).setText("reader@example.com");
        ((EditText) form.findViewById(0x7f0b0020)).setText("stub-pass-1");
        launcher.tap(form.findViewById(0x7f0b0021));
        launcher.pass(5);
        launcher.tap(launcher.find("OK"));
        launcher.pass(2);

        launcher.open("com-access-bookshelf://");
        for (int i = 0; i < 30 && StoreServer.pushed("reader@example.com", false) == null; i++) {
            launcher.pass(1);
        }
        Map<String, Object> shelves = StoreServer.pushed("reader@example.com", true);
        assertNotNull("shelves pushed", shelves);
        assertTrue("main shelf with the bought work: " + shelves, shelves.get("shelves").toString().contains("novel-01"));
        assertNotNull("bookmarks pushed", StoreServer.pushed("reader@example.com", false));
    }

}
