package com.talbeza.android.sh_bleach.viewer.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.sh_bleach.common.MGNativeManager;

import com.talbeza.android.sh_bleach.start.Launcher;
import com.talbeza.android.sh_bleach.viewer.ibunko.ReaderAozoraTest;

/**
 * The magazine viewer opens the stub store's magazine-01 from behind its licence, placed by the test as
 * ReaderAozoraTest does; a tap on each layer item of its first page opens that item's screen, a tap in the middle of
 * a page brings up its view menu, a tap at its side turns it, its option menu's しおり adds a bookmark, its ページ移動
 * moves to the last page, and its 表示設定 opens the magazine's preferences. series-a-01's ページ移動 on its first page,
 * after a pinch, shows its pages unbroken, and its last page offers its next volume; on a wide window, one spread,
 * and then back shows the page as before the pinch, and the next leaves the viewer. A video's SubRip subtitles are read.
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
        // The stub's page_003_layer.enc (the first page read): links down the page's left edge, at these heights of its 80-pixel picture.
        opens(launcher, viewer, 5, MGMapViewActivity.class);
        opens(launcher, viewer, 18, MGVideoActivity.class);
        opens(launcher, viewer, 31, MGInlineVideoActivity.class);
        opens(launcher, viewer, 57, MGDefaultWebActivityForMGViewer.class);
        opens(launcher, viewer, 71, MGMiniBrowserActivity.class);
        assertFalse("the view menu is hidden", viewer.viewManager.getViewMenu().isMenuShown());
        ReaderAozoraTest.touch(launcher, page.getWidth() / 2f, page.getHeight() / 2f);
        launcher.pass(1);
        assertTrue("a centre tap shows the view menu", viewer.viewManager.getViewMenu().isMenuShown());
        launcher.back();
        launcher.pass(1);
        assertFalse(viewer.viewManager.getViewMenu().isMenuShown());
        // Bound on the right: the next page lies on the left, the one before on the right.
        int head = MGNativeManager.getCurrentPage();
        ReaderAozoraTest.touch(launcher, 10, page.getHeight() / 2f);
        launcher.pass(1);
        assertEquals("a left side tap turns to the next page", head - 1, MGNativeManager.getCurrentPage());
        ReaderAozoraTest.touch(launcher, page.getWidth() - 10, page.getHeight() / 2f);
        launcher.pass(1);
        assertEquals("a right side tap turns back", head, MGNativeManager.getCurrentPage());
        assertFalse(viewer.viewManager.getViewMenu().isMenuShown());

        // しおり (the option menu) opens the bookmark screen, which adds a bookmark of the page shown with its memo.
        ReaderAozoraTest.addBookmark(launcher, "表紙");
        assertNotNull("listed with its memo", launcher.find("表紙"));
        launcher.back();
        launcher.pass(1);

        // ページ移動: the page switcher's first picture moves to the last page read (file page 1: bound on the right).
        menuItem(launcher, viewer, "ページ移動");
        android.widget.Gallery gallery = (android.widget.Gallery) viewer.viewManager.getViewMenu().pageSwitcher
                .findViewById(com.talbeza.android.sh_bleach.R.id.page_gallery);
        gallery.performItemClick(null, 0, 0);
        glFrames(launcher, viewer);
        launcher.pass(1);
        assertEquals("moved to the last page", viewer.pageManager.getLogicalTailPage(), MGNativeManager.getCurrentPage());
        assertNotNull("the end-of-book menu shows on the last page", launcher.find("読み終える"));

        menuItem(launcher, viewer, "表示設定");
        assertEquals("the magazine's preferences", MGPreferenceActivity.class, launcher.current().getClass());

        // series-a-01, a comic of this format, read to its last page: the end menu offers its next volume (series-a-02).
        launcher.back();
        launcher.pass(1);
        launcher.back();
        launcher.pass(2);
        com.talbeza.android.sh_bleach.PBApplication app = (com.talbeza.android.sh_bleach.PBApplication) launcher.current().getApplication();
        com.talbeza.android.sh_bleach.DownloadedWork.place(app, "series-a-01", "comic", "jpg");
        com.talbeza.android.sh_bleach.viewer.ViewerStarter.openContentWithSync(launcher.current(), com.talbeza.android.sh_bleach
                .common.MGContentsManager.getOnlineItem("series-a-01"), app.getDatabaseManager(), app.getPurchaseContentsManager(), null);
        launcher.pass(3);
        viewer = (MGViewerActivity) launcher.current();
        // A pinch, then ページ移動 on the page it opens on (file page 3, the head, numbered 0 by cover type 1): a picture
        // per page, pages 2 and 1, with 1 chosen.
        gallery = pinchThenPageSwitch(launcher, viewer);
        assertEquals("every page offered", 2, gallery.getCount());
        assertEquals("1", ((android.widget.TextView) gallery.getSelectedView()
                .findViewById(com.talbeza.android.sh_bleach.R.id.left_page_text)).getText().toString());
        gallery.performItemClick(null, 0, 0);
        glFrames(launcher, viewer);
        launcher.pass(1);
        assertEquals("on its last page", viewer.pageManager.getLogicalTailPage(), MGNativeManager.getCurrentPage());
        assertNotNull("the end menu offers the next volume", launcher.find("次巻をダウンロード"));

        // A wide window: series-a-01 (three pages, two listed on a tall one); a pinch, then ページ移動, which shows its
        // pages as one spread.
        launcher.back();
        launcher.pass(1);
        launcher.back();
        launcher.pass(2);
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        com.talbeza.android.sh_bleach.viewer.ViewerStarter.openContentWithSync(launcher.current(), com.talbeza.android.sh_bleach
                .common.MGContentsManager.getOnlineItem("series-a-01"), app.getDatabaseManager(), app.getPurchaseContentsManager(), null);
        launcher.pass(3);
        viewer = (MGViewerActivity) launcher.current();
        assertEquals("one spread", 1, pinchThenPageSwitch(launcher, viewer).getCount());
        // back closes the strip; after the pinch, back shows the page as before, and the next leaves the viewer.
        launcher.back();
        launcher.pass(1);
        launcher.back();
        launcher.pass(1);
        glFrames(launcher, viewer);
        assertEquals("the page (view mode 0)", 0, MGNativeManager.nativeGetViewMode());
        assertEquals(viewer, launcher.current());
        launcher.back();
        launcher.pass(2);
        assertTrue("back leaves the viewer", viewer != launcher.current());
    }

    /** A video's subtitles in the usual SubRip form (times joined by "-->") are read, each block in turn. */
    @Test
    public void subtitlesOfTheUsualFormAreRead() throws Exception {
        java.io.File srt = java.io.File.createTempFile("video", ".srt");
        java.nio.file.Files.write(srt.toPath(), ("1\n00:00:01,000 --> 00:00:03,000\nはじめの字幕\n\n"
                + "2\n00:00:05,000 --> 00:00:07,500\nつぎの字幕\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        MGVideoActivity$MGVideoSubtitleController subtitles = new MGVideoActivity$MGVideoSubtitleController(null);
        subtitles.loadSubtitles(srt.getPath());
        assertEquals("both subtitles", 2, subtitles.items.size());
        assertEquals(7500, subtitles.items.get(1).endTime);
    }

    /** A pinch on the page shown, then ページ移動: no message calls the content broken; returns ページ移動's strip. */
    static android.widget.Gallery pinchThenPageSwitch(Launcher launcher, MGViewerActivity viewer) throws Exception {
        glFrames(launcher, viewer);
        launcher.pinch(true);
        glFrames(launcher, viewer);
        menuItem(launcher, viewer, "ページ移動");
        launcher.pass(2);
        assertNull(launcher.find("コンテンツが壊れています。削除して再度ダウンロードしてください。"));
        return (android.widget.Gallery) viewer.viewManager.getViewMenu().pageSwitcher
                .findViewById(com.talbeza.android.sh_bleach.R.id.page_gallery);
    }

    /**
     * Selects an item of the viewer's option menu. The start's menu key opens the panel only once in a run: after
     * that the item goes to the viewer as the panel hands it over.
     */
    static void menuItem(Launcher launcher, MGViewerActivity viewer, String title) throws Exception {
        if (launcher.menu() != null) {
            launcher.pass(1);
            launcher.tap(launcher.find(title));
        } else {
            android.view.Menu menu = new org.robolectric.fakes.RoboMenu(viewer);
            viewer.getMenuInflater().inflate(com.talbeza.android.sh_bleach.R.menu.magazine_viewer, menu);
            for (int i = 0; i < menu.size(); i++) {
                if (title.contentEquals(menu.getItem(i).getTitle())) {
                    assertTrue(title, viewer.onOptionsItemSelected(menu.getItem(i)));
                }
            }
        }
        launcher.pass(2);
    }

    /**
     * What a device's GL thread does and Robolectric's GLSurfaceView does not: the surface's size, then the page
     * engine's frames (the renderer takes page changes, loads the page's layer and runs its onload pass).
     */
    static void glFrames(Launcher launcher, MGViewerActivity viewer) throws Exception {
        MgvGLSurfaceView view = viewer.glSurfaceView;
        view.renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        for (int frame = 0; frame < 20; frame++) {
            view.renderer.onDrawFrame(null);
            Thread.sleep(20); // the page's pictures and layer are read on threads of their own
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** A tap at the native point (10, y) of the page opens the given screen; back returns to the viewer. */
    static void opens(Launcher launcher, MGViewerActivity viewer, int y, Class<?> screen) throws Exception {
        glFrames(launcher, viewer);
        ReaderAozoraTest.touch(launcher, MGNativeManager.nativeTransformXCoordinateNative2Display(10),
                MGNativeManager.nativeTransformYCoordinateNative2Display(y));
        launcher.pass(1);
        assertEquals(screen, launcher.current().getClass());
        launcher.back();
        launcher.pass(1);
        assertEquals("back on the page", viewer, launcher.current());
    }
}
