package com.talbeza.android.sh_bleach.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.sh_bleach.UriAction;
import com.talbeza.android.sh_bleach.start.Launcher;

import stubserver.StoreServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookshelf, opened by a com-access-bookshelf:// link, with works the test marked bought at the stub store:
 * the grid (the default view) shows their covers and the list their titles; shelves are made and renamed from the
 * shelf list.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BookshelfTest {
    /** One start a class: the app's managers and the shelf database are process-wide. */
    @Test
    public void shelfFromTheLink() throws Exception {
        Launcher launcher = new Launcher();
        StoreServer.markBought(null, "series-a-02");
        StoreServer.markBought(null, "novel-01");
        Activity home = openShelf(launcher);
        makesAndRenamesShelves(launcher);
        launcher.back();
        launcher.pass(2);
        showsTheBoughtWorks(launcher, home);
    }

    /** The grid (the default view) shows the bought works' covers, the list their titles. */
    static void showsTheBoughtWorks(Launcher launcher, Activity home) throws Exception {
        assertEquals("grid covers", List.of("novel-01", "series-a-02"), gridCovers(home.getWindow().getDecorView()));

        launcher.tap(launcher.find("表示切替"));
        launcher.pass(4);
        assertNotNull(launcher.find("見本小説 星の町"));
        assertNotNull(launcher.find("見本コミック 第2巻"));
    }

    /**
     * The shelf list from the menu's 本棚の編集: a new shelf is made (an empty name is refused with the app's
     * message), then renamed from its row.
     */
    static void makesAndRenamesShelves(Launcher launcher) throws Exception {
        menu(launcher);
        launcher.tap(launcher.find("本棚の編集"));
        launcher.pass(1);
        launcher.tap(launcher.find("新しい本棚を作る"));
        launcher.pass(1);
        launcher.tap(launcher.find("保存"));
        launcher.pass(1);
        assertNotNull("empty name refused", launcher.find("本棚の名前"));
        launcher.type("漫画");
        launcher.tap(launcher.find("保存"));
        launcher.pass(1);
        assertNotNull(launcher.find("漫画"));
        assertNotNull(launcher.find("新しい本棚を作る"));

        launcher.tap(launcher.find("漫画"));
        launcher.pass(1);
        EditText name = (EditText) launcher.find("漫画");
        name.setText("");
        launcher.type("少年漫画");
        launcher.tap(launcher.find("保存"));
        launcher.pass(1);
        assertEquals("renamed, no row of the old name", "少年漫画", ((TextView) launcher.find("漫画")).getText().toString());
    }

    /** Starts the app, agrees to the EULA, follows the bookshelf link as the app's UriAction does, closes the first-run note. */
    static Activity openShelf(Launcher launcher) throws Exception {
        Activity home = launcher.start();
        launcher.tap(launcher.find("同意する"));
        launcher.pass(3);
        new UriAction(home).dispatchUri("com-access-bookshelf://");
        launcher.pass(2);
        assertNotNull("first-run note", launcher.find("購入した作品は本棚に並びます。"));
        launcher.tap(launcher.find("OK"));
        launcher.pass(5);
        return home;
    }

    /** The menu key, down and up through the screen's window, as a device sends it. */
    static void menu(Launcher launcher) throws Exception {
        View window = launcher.current().getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0));
        window.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU, 0));
        launcher.pass(1);
    }

    /** The works whose cover the grid shows (a picture in a visible cell), sorted. */
    static List<String> gridCovers(View view) {
        List<String> ids = new ArrayList<>();
        if (view instanceof BookGridLineView$BookItemView && view.isShown()) {
            ImageView cover = view.findViewById(com.talbeza.android.sh_bleach.R.id.bookshelf_shelf_item_cover);
            if (cover.getDrawable() instanceof BitmapDrawable) {
                ids.add(((BookGridLineView$BookItemView) view).contentsId);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ids.addAll(gridCovers(((ViewGroup) view).getChildAt(i)));
            }
        }
        ids.sort(null);
        return ids;
    }
}
