package com.talbeza.android.sh_bleach.viewer.magazine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.sh_bleach.start.Launcher;
import com.talbeza.android.sh_bleach.viewer.ibunko.ReaderAozoraTest;

/**
 * The magazine viewer opens the stub store's magazine-01 from behind its licence, placed by the test as
 * ReaderAozoraTest does; a tap in the middle of a page brings up its view menu, a tap at its side turns it, and its
 * option menu's しおり adds a bookmark.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MagazineViewerTest {

    @Test
    public void aCentreTapShowsTheViewMenu() throws Exception {
        Launcher launcher = new Launcher();
        ReaderAozoraTest.open(launcher, "magazine-01", "magazine", "jpg");
        MGViewerActivity viewer = null;
        for (int second = 0; second < 30 && viewer == null; second++) {
            launcher.pass(1);
            viewer = launcher.current() instanceof MGViewerActivity ? (MGViewerActivity) launcher.current() : null;
        }
        assertNotNull("the magazine viewer is on screen", viewer);
        launcher.pass(3);
        View page = viewer.glSurfaceView;
        assertFalse("the view menu is hidden", viewer.viewManager.getViewMenu().isMenuShown());
        ReaderAozoraTest.touch(launcher, page.getWidth() / 2f, page.getHeight() / 2f);
        launcher.pass(1);
        assertTrue("a centre tap shows the view menu", viewer.viewManager.getViewMenu().isMenuShown());
        launcher.back();
        launcher.pass(1);
        assertFalse(viewer.viewManager.getViewMenu().isMenuShown());
        int before = com.talbeza.android.sh_bleach.common.MGNativeManager.getCurrentPage();
        ReaderAozoraTest.touch(launcher, page.getWidth() - 10, page.getHeight() / 2f);
        launcher.pass(1);
        assertTrue("a side tap still turns the page", before != com.talbeza.android.sh_bleach.common.MGNativeManager.getCurrentPage());
        assertFalse(viewer.viewManager.getViewMenu().isMenuShown());

        // しおり (the option menu) opens the bookmark screen, which adds a bookmark of the page shown with its memo.
        ReaderAozoraTest.addBookmark(launcher, "二ページ目");
        assertNotNull("listed with its memo", launcher.find("二ページ目"));
    }
}
