package com.talbeza.android.sh_bleach.viewer.ibunko;

import static com.talbeza.android.sh_bleach.viewer.ibunko.ReaderEpubTest.choose;
import static com.talbeza.android.sh_bleach.viewer.ibunko.ReaderEpubTest.place;
import static com.talbeza.android.sh_bleach.viewer.ibunko.ReaderEpubTest.read;
import static com.talbeza.android.sh_bleach.viewer.ibunko.ReaderEpubTest.thumb;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.sh_bleach.start.Launcher;

/**
 * Fixed-layout EPUB books on a screen held sideways: fixed-01 (OMF, one page at a time, centred) turns its three
 * pages; fixed-02 (a fixed-layout EPUB whose pages spread, rendition:spread auto) shows two pages side by side once
 * the viewer setting 見開き表示 is on.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "land")
public class ReaderEpubFixedLayoutTest {
    @Test
    public void turnsFixedPagesAndShowsSpreads() throws Exception {
        Launcher launcher = new Launcher();
        Activity home = launcher.openStore();
        ReaderActivity reader = read(launcher, place(launcher, home, "fixed-01", "epub_omf", "comic"));
        for (int page = 0; page < 3; page++) {
            if (page > 0) {
                reader.pageView.movePage(LogicalDirection.FORWARD, false);
                launcher.pass(2);
            }
            assertEquals((page + 1) + "/3", thumb(reader));
            assertArrayEquals(new int[] {page, page}, reader.pageView.getVisibleRange());
        }
        launcher.back();
        launcher.pass(2);

        // fixed-02 spreads its pages: one at a time until 見開き表示 is on, then two side by side
        reader = read(launcher, place(launcher, home, "fixed-02", "epub_fixedlayout", "comic"));
        assertArrayEquals(new int[] {0, 0}, reader.pageView.getVisibleRange());
        choose(launcher, "設定");
        launcher.pass(2);
        launcher.tap(checkBoxOf(launcher.find("見開き表示")));
        launcher.pass(2);
        launcher.back();
        launcher.pass(3);
        assertArrayEquals(new int[] {0, 1}, reader.pageView.getVisibleRange());
        reader.pageView.movePage(LogicalDirection.FORWARD, false);
        launcher.pass(2);
        assertArrayEquals(new int[] {2, 3}, reader.pageView.getVisibleRange());
        assertEquals("3/4", thumb(reader));
    }

    /** The check box in the setting's row: the row holding the title's view. */
    static android.view.View checkBoxOf(android.view.View title) {
        for (android.view.ViewParent row = title.getParent(); row instanceof android.view.ViewGroup; row = row.getParent()) {
            android.view.View box = checkBoxIn((android.view.ViewGroup) row);
            if (box != null) {
                return box;
            }
        }
        return null;
    }

    static android.view.View checkBoxIn(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof android.widget.CompoundButton) {
                return child;
            }
            if (child instanceof android.view.ViewGroup) {
                android.view.View box = checkBoxIn((android.view.ViewGroup) child);
                if (box != null) {
                    return box;
                }
            }
        }
        return null;
    }
}
