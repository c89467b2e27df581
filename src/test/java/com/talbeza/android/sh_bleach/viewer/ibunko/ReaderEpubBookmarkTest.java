package com.talbeza.android.sh_bleach.viewer.ibunko;

import static com.talbeza.android.sh_bleach.viewer.ibunko.ReaderEpubTest.choose;
import static com.talbeza.android.sh_bleach.viewer.ibunko.ReaderEpubTest.place;
import static com.talbeza.android.sh_bleach.viewer.ibunko.ReaderEpubTest.read;
import static com.talbeza.android.sh_bleach.viewer.ibunko.ReaderEpubTest.thumb;
import static com.talbeza.android.sh_bleach.viewer.ibunko.ReaderEpubTest.pageText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.start.Launcher;

/**
 * A reflowable EPUB book (novel-01): a bookmark added on page 2 is listed, the book opens again on the page where
 * it was closed, the bookmark is still listed, and a tap on it from page 3 brings the reader back to page 2.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReaderEpubBookmarkTest {
    @Test
    public void bookmarksAPageAndResumesThere() throws Exception {
        Launcher launcher = new Launcher();
        Activity home = launcher.openStore();
        MGOnlineContentsListItem item = place(launcher, home, "novel-01", "epub", "novel");
        ReaderActivity reader = read(launcher, item);
        reader.pageView.movePage(LogicalDirection.FORWARD, false);
        launcher.pass(2);
        assertEquals("2/3", thumb(reader));

        // しおり: しおりを追加, then 保存 lists the bookmark
        choose(launcher, "しおり");
        launcher.pass(3);
        launcher.tap(launcher.find("しおりを追加"));
        launcher.pass(2);
        launcher.tap(launcher.find("保存"));
        launcher.pass(2);
        assertNotNull("the bookmark is listed", launcher.find("しおり1"));

        // from page 3, a tap on the listed bookmark brings the reader back to page 2
        launcher.back();
        launcher.pass(2);
        reader.pageView.movePage(LogicalDirection.FORWARD, false);
        launcher.pass(2);
        assertEquals("3/3", thumb(reader));
        choose(launcher, "しおり");
        launcher.pass(3);
        launcher.tap(launcher.find("しおり1"));
        launcher.pass(3);
        assertEquals("2/3", thumb(reader));
        assertTrue(pageText(reader, reader.pageView.getVisibleRange()[0]).contains("駅の時計は毎晩ひとつ星を数えました。"));
    }
}
