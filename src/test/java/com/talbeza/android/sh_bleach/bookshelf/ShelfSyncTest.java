/*
 * Runs one account through a shelf sync round trip with the stub store. A shelf made on the device
 * while signed out must reach the store once signIn logs in through the settings tab, with the
 * main shelf holding the bought work. Sign-out then empties the device's shelves, and a second
 * signIn must bring the shelf back. StoreServer.pushed(ACCOUNT, false) is used as the bookmarks
 * push and pushed(ACCOUNT, true) as the shelves push, and titles reads BookshelfDB directly, so
 * the reset and the restore are checked in the database rather than only on screen.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.start.Launcher;

import stubserver.StoreServer;

import java.util.Map;

/**
 * Shelf and bookmark sync with the stub store: a shelf made on the device reaches the store once signed in (with
 * the main shelf holding the bought work), sign-out empties the device's shelves, and the next sign-in brings the
 * shelf back from the store.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShelfSyncTest {
    static final String ACCOUNT = "reader@example.com";

    @Test
    public void shelvesGoToTheStoreAndComeBack() throws Exception {
        Launcher launcher = new Launcher();
        // Marked bought before the shelf first opens, so the main shelf holds novel-01 by the time
        // the shelves are pushed.
        StoreServer.markBought(null, "novel-01");
        BookshelfTest.openShelf(launcher);
        launcher.menu();
        launcher.tap(launcher.find("本棚の編集"));
        launcher.pass(1);
        launcher.tap(launcher.find("新しい本棚を作る"));
        launcher.pass(1);
        launcher.type("漫画");
        launcher.tap(launcher.find("保存"));
        launcher.pass(1);
        launcher.back();
        launcher.pass(1);

        signIn(launcher);
        launcher.open("com-access-bookshelf://");
        // Waits up to 30 passes for the bookmarks push and stops early once it is there; the
        // shelves push is then read without waiting.
        for (int i = 0; i < 30 && StoreServer.pushed(ACCOUNT, false) == null; i++) {
            launcher.pass(1);
        }
        Map<String, Object> shelves = StoreServer.pushed(ACCOUNT, true);
        assertNotNull("shelves pushed", shelves);
        // Both checks match text in the string form of the pushed shelves value, not its
        // structure.
        assertTrue("the device's shelf: " + shelves, shelves.get("shelves").toString().contains("name=漫画"));
        assertTrue("main shelf with the bought work: " + shelves, shelves.get("shelves").toString().contains("novel-01"));
        assertNotNull("bookmarks pushed", StoreServer.pushed(ACCOUNT, false));

        launcher.tap(launcher.find("設定"));
        launcher.pass(2);
        launcher.tap(launcher.find("サインアウト"));
        launcher.pass(2);
        // The first OK confirms the sign-out; a second OK closes the dialog that follows it.
        launcher.tap(launcher.find("OK"));
        launcher.pass(5);
        launcher.tap(launcher.find("OK"));
        launcher.pass(2);
        assertFalse("signed out, the device's shelves are reset", titles().contains("漫画"));

        signIn(launcher);
        launcher.open("com-access-bookshelf://");
        // The shelf comes back from the store some passes after sign-in, so the database is polled
        // for its title (up to 30 passes) before the screen is checked.
        for (int i = 0; i < 30 && !titles().contains("漫画"); i++) {
            launcher.pass(1);
        }
        launcher.tap(launcher.find("本棚"));
        launcher.pass(1);
        assertNotNull("the shelf back from the store", launcher.find("漫画"));
    }

    /** 設定 tab → サインイン with the stub's account, then back to the settings tab. */
    static void signIn(Launcher launcher) throws Exception {
        launcher.tap(launcher.find("設定"));
        launcher.pass(2);
        launcher.tap(launcher.find("サインイン"));
        launcher.pass(2);
        launcher.type(ACCOUNT);
        launcher.type("stub-pass-1");
        // Two type calls fill the address and then the password; the sign-in button is tapped by
        // its resource id.
        launcher.tap(launcher.current().findViewById(R.id.signin_btn_signin));
        launcher.pass(5);
        launcher.tap(launcher.find("OK"));
        launcher.pass(2);
    }

    /**
     * Joins every shelf title with a newline, so contains("漫画") is true for any title holding that
     * text, not only an exact match.
     */
    static String titles() {
        StringBuilder titles = new StringBuilder();
        for (Bookshelf shelf : BookshelfDB.getShelves()) {
            titles.append(shelf.title).append('\n');
        }
        return titles.toString();
    }
}
