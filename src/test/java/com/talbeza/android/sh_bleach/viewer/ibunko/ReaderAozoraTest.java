package com.talbeza.android.sh_bleach.viewer.ibunko;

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
import com.talbeza.android.nfbookreader.aozora.BookAozora;
import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.start.Launcher;
import com.talbeza.android.sh_bleach.viewer.ViewerStarter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The reader opens a downloaded Aozora text book: the test puts the stub store's aozora-01 jar and its licence where
 * a download stores them (the jar's files under "aozora-01/", the licence in "aozora-01/license", the info JSON in
 * the database), opens it through ViewerStarter as the contents list does, and reads the first page, then the next.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReaderAozoraTest {
    static final String CID = "aozora-01";

    @Test
    public void opensTheAozoraBookAndTurnsItsPage() throws Exception {
        Launcher launcher = new Launcher();
        Activity home = launcher.start();
        launcher.find(home.getString(0x7f06001f)).performClick();
        launcher.pass(1);
        launcher.tap(home.findViewById(0x7f0b00e8));
        MGOnlineContentsListItem item = null;
        for (int second = 0; second < 20 && item == null; second++) {
            launcher.pass(1);
            item = MGContentsManager.getOnlineItem(CID);
        }
        assertNotNull("the store list holds " + CID, item);

        PBApplication app = (PBApplication) home.getApplication();
        File jar = new File("stubs/server-data/files/" + CID + "/" + CID + ".jar");
        String licence = "[{\"version\":\"1.0.0\",\"agreement\":{\"content_id\":\"" + CID + "\",\"key\":\"test\","
                + "\"content_type\":\"bunko\",\"url_prefix\":\"" + System.getProperty("app.server.url") + "files/"
                + CID + "/\",\"content_format\":\"aozora\",\"content_version\":100,\"jar_file_name\":\"" + CID
                + ".jar\",\"jar_file_size\":" + jar.length() + "},\"contents\":[]}]";
        assertTrue(MGFileManager.writeBytesToFile(licence.getBytes(StandardCharsets.UTF_8), CID + "/license"));
        try (ZipFile zip = new ZipFile(jar)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                String path = CID + "/" + entry.getName();
                assertTrue(MGFileManager.writeBytesToFile(zip.getInputStream(entry).readAllBytes(), path));
                assertTrue(app.getFileManager().writeChecksumFile(path, true));
            }
        }
        assertTrue(MGContentsManager.deleteInfoFiles(CID, app.getFileManager(), app.getDatabaseManager(), app.getContentKey(), true));

        ViewerStarter.openContentWithSync(launcher.current(), item, app.getDatabaseManager(), app.getPurchaseContentsManager(), null);
        launcher.pass(1);
        // A novel wants its fonts first: where none is in place yet the app asks, and "はい" downloads them from the stub.
        android.view.View yes = launcher.find(home.getString(com.talbeza.android.sh_bleach.R.string.yes_button));
        if (yes != null) {
            launcher.tap(yes);
        }
        ReaderActivity reader = null;
        for (int second = 0; second < 40 && (reader == null || reader.pageView.getVisibleRange() == null); second++) {
            launcher.pass(1);
            reader = launcher.current() instanceof ReaderActivity ? (ReaderActivity) launcher.current() : null;
        }
        assertNotNull("the reader is on screen", reader);
        assertNotNull("the reader shows a page", reader.pageView.getVisibleRange());
        BookAozora book = (BookAozora) reader.pageView.contentOperator.book;
        assertTrue("the book is paginated", book.renderer.getPageCount() >= 2);
        assertEquals(1, reader.pageView.getVisibleRange()[0]);
        String first = pageText(book, 1);
        assertTrue(first, first.contains("見本文庫") && first.contains("朝から雨が降っていた"));

        reader.pageView.movePage(LogicalDirection.FORWARD, false);
        launcher.pass(1);
        assertEquals(2, reader.pageView.getVisibleRange()[0]);
        String second = pageText(book, 2);
        assertTrue(second, second.contains("昼になっても雨はやまなかった") && !second.contains("見本文庫"));
    }

    /** The text of a page as laid out: its lines, from the page's first line to the next page's. */
    static String pageText(BookAozora book, int page) {
        int from = ((int[]) book.renderer.serializePosition(page))[0];
        int to = page < book.renderer.getPageCount() ? ((int[]) book.renderer.serializePosition(page + 1))[0] : Integer.MAX_VALUE;
        StringBuilder text = new StringBuilder();
        for (int line = from; line < to && book.renderer.getLineText(line) != null; line++) {
            text.append(book.renderer.getLineText(line)).append('\n');
        }
        return text.toString();
    }
}
