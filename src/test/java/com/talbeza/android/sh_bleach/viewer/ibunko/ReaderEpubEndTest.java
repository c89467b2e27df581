package com.talbeza.android.sh_bleach.viewer.ibunko;

import static com.talbeza.android.sh_bleach.viewer.ibunko.ReaderEpubTest.place;
import static com.talbeza.android.sh_bleach.viewer.ibunko.ReaderEpubTest.read;
import static com.talbeza.android.sh_bleach.viewer.ibunko.ReaderEpubTest.thumb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.sh_bleach.start.Launcher;

/**
 * The end of an EPUB book with a next volume (series-b-01, then series-b-02; its end layer names the next work):
 * on its last page the end-of-book menu offers to download the next volume, and 読み終える closes it.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReaderEpubEndTest {
    @Test
    public void showsTheEndOfBookMenuPastTheLastPage() throws Exception {
        Launcher launcher = new Launcher();
        Activity home = launcher.openStore();
        ReaderActivity reader = read(launcher, place(launcher, home, "series-b-01", "epub", "novel"));
        reader.pageView.movePage(LogicalDirection.FORWARD, false);
        launcher.pass(2);
        assertEquals("2/2", thumb(reader));
        assertNotNull("the end-of-book menu offers the next volume", launcher.find("次巻をダウンロード"));
        launcher.tap(launcher.find("読み終える"));
        launcher.pass(2);
        assertNull(launcher.find("次巻をダウンロード"));
    }
}
