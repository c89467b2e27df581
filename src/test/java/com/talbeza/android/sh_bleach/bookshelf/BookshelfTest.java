package com.talbeza.android.sh_bleach.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
 * the grid (the default view) shows their covers, the list their titles, and the search field keeps the matching one.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BookshelfTest {
    @Test
    public void linkOpensTheShelfWithTheBoughtWorks() throws Exception {
        Launcher launcher = new Launcher();
        StoreServer.markBought(null, "series-a-02");
        StoreServer.markBought(null, "novel-01");
        Activity home = openShelf(launcher);
        assertTrue(launcher.current() instanceof ShelfActivity);
        assertEquals("grid covers", List.of("novel-01", "series-a-02"), gridCovers(launcher.current().getWindow().getDecorView()));

        launcher.tap(launcher.find("表示切替"));
        launcher.pass(2);
        assertNotNull(launcher.find("見本小説 星の町"));
        assertNotNull(launcher.find("見本コミック 第2巻"));
        launcher.type("星");
        launcher.pass(2);
        assertNotNull(launcher.find("見本小説 星の町"));
        assertNull(launcher.find("見本コミック 第2巻"));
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
