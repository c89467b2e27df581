package com.talbeza.android.sh_bleach.viewer.ibunko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.start.Launcher;

/**
 * The reader opens the stub store's PDF (pdf-01, three pages) from behind its licence, placed by the test as
 * ReaderAozoraTest does; taps on its page turn it or show the menu bar.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReaderPdfTest {

    @Test
    public void tapsOnAPdfPageTurnItOrShowTheMenuBar() throws Exception {
        Launcher launcher = new Launcher();
        ReaderAozoraTest.open(launcher, "pdf-01", "comic", "pdf");
        ReaderActivity reader = ReaderAozoraTest.waitForReader(launcher);
        View page = reader.pageView;
        View title = reader.findViewById(R.id.reader_title);
        launcher.pass(6);
        assertFalse("the menu bar has hidden", title.isShown());

        ReaderAozoraTest.touch(launcher, page.getWidth() / 2f, page.getHeight() / 2f);
        assertTrue("a centre tap shows the menu bar", title.isShown());
        assertEquals("the seek bar spans the three pages", 2, ((android.widget.SeekBar) reader.findViewById(R.id.reader_seekbar)).getMax());
        launcher.pass(6);
        assertEquals("the first page (PDF pages count from 0)", 0, reader.pageView.getVisibleRange()[0]);
        ReaderAozoraTest.touch(launcher, page.getWidth() - 10, page.getHeight() / 2f);
        assertEquals("a tap on the right side turns to the next page of a left-bound PDF", 1, reader.pageView.getVisibleRange()[0]);
        ReaderAozoraTest.touch(launcher, page.getWidth() - 10, page.getHeight() / 2f);
        assertEquals(2, reader.pageView.getVisibleRange()[0]);
        ReaderAozoraTest.touch(launcher, 10, page.getHeight() / 2f);
        assertEquals("a tap on the left side turns back", 1, reader.pageView.getVisibleRange()[0]);
    }
}
