package com.talbeza.android.sh_bleach.viewer.ibunko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.start.Launcher;

/**
 * The reader opens the stub store's PDF (pdf-01, three pages) from behind its licence, placed by the test as
 * ReaderAozoraTest does; taps on its page turn it (right-bound, 右綴じ, by default) or show the menu bar, a swipe turns
 * it, a pinch zooms, ページ一覧 and a bookmark move to the page chosen. A damaged PDF of one's own closes the reader with
 * its message and no loading dialog; own PDFs of one folder each keep their place; with 見開き表示 on, ページ一覧 shows
 * both pages of each pair.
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
        ReaderAozoraTest.touch(launcher, 10, page.getHeight() / 2f);
        assertEquals("a tap on the left side turns to the next page of a right-bound PDF (右綴じ, the default)", 1, reader.pageView.getVisibleRange()[0]);
        ReaderAozoraTest.touch(launcher, 10, page.getHeight() / 2f);
        assertEquals(2, reader.pageView.getVisibleRange()[0]);
        ReaderAozoraTest.touch(launcher, page.getWidth() - 10, page.getHeight() / 2f);
        assertEquals("a tap on the right side turns back", 1, reader.pageView.getVisibleRange()[0]);

        launcher.flick("right");
        launcher.pass(2);
        assertEquals("a swipe turns the page", 2, reader.pageView.getVisibleRange()[0]);
        launcher.pinch(true);
        launcher.pass(1);
        assertTrue("a pinch out zooms", reader.pageView.getZoomScale() > 1);
        launcher.pinch(false);
        launcher.pass(1);
        assertEquals("a pinch in zooms back", 1f, reader.pageView.getZoomScale(), 0.01f);

        // ページ一覧 and a bookmark land on the page chosen
        ReaderAozoraTest.addBookmark(launcher, "三ページ目");
        launcher.back();
        launcher.pass(1);
        launcher.menu();
        launcher.pass(1);
        launcher.tap(launcher.find("ページ一覧"));
        launcher.pass(2);
        launcher.tap(launcher.find("2"));
        launcher.pass(2);
        assertEquals("ページ一覧's page 2 (index 1)", 1, reader.pageView.getVisibleRange()[0]);
        ReaderAozoraTest.bookmarks(launcher);
        launcher.tap(launcher.find("三ページ目"));
        launcher.pass(2);
        assertEquals("the bookmarked page", 2, reader.pageView.getVisibleRange()[0]);

        // A damaged PDF of one's own: the reader says it can't open it and closes
        launcher.back();
        launcher.pass(1);
        File bad = java.nio.file.Files.write(new File(java.nio.file.Files.createTempDirectory("own").toFile(), "bad.pdf").toPath(),
                "%PDF-1.4 damaged".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).toFile();
        launcher.push(bad, "sample");
        launcher.push(pdf("report.pdf", 5), "sample")
                .setLastModified(new java.util.GregorianCalendar(2021, java.util.Calendar.MARCH, 15, 12, 0).getTimeInMillis());
        launcher.push(pdf("wide.pdf", 4), "sample");
        launcher.tap(launcher.find("フォルダ"));
        launcher.pass(1);
        launcher.tap(launcher.find("sample/"));
        launcher.pass(1);
        launcher.tap(launcher.find("bad.pdf"));
        launcher.pass(5);
        assertNotNull(launcher.find("ファイルを開けないため終了します。"));
        assertEquals("the loading dialog has closed", null, launcher.find("起動中です。しばらくお待ちください。"));
        launcher.tap(launcher.find("Yes"));
        launcher.pass(2);
        assertFalse("the reader has closed", launcher.current() instanceof ReaderActivity);

        // Own PDFs of one folder: each keeps its own place; one left on its fourth page reopens there
        reader = openOwn(launcher, "report.pdf");
        assertEquals("the id is the file's date (a Monday)", "2021-3-15", reader.pageView.contentOperator.book.bookId);
        for (int tap = 0; tap < 3; tap++) {
            ReaderAozoraTest.touch(launcher, 10, page.getHeight() / 2f);
        }
        int left = reader.pageView.getVisibleRange()[0];
        launcher.back();
        launcher.pass(2);
        reader = openOwn(launcher, "wide.pdf");
        assertEquals("another PDF opens on its first page", reader.pageView.contentOperator.pageNoManager.getFirstPageNo(),
                reader.pageView.getVisibleRange()[0]);
        launcher.back();
        launcher.pass(2);
        assertEquals("reopened on the page it was left on", left, openOwn(launcher, "report.pdf").pageView.getVisibleRange()[0]);

        // 見開き表示 on: ページ一覧 shows the two pages of each pair
        launcher.menu();
        launcher.pass(1);
        launcher.tap(launcher.find("設定"));
        launcher.pass(2);
        launcher.tap(ReaderEpubFixedLayoutTest.checkBoxOf(launcher.find("見開き表示")));
        launcher.pass(2);
        launcher.back();
        launcher.pass(3);
        launcher.menu();
        launcher.pass(1);
        launcher.tap(launcher.find("ページ一覧"));
        launcher.pass(2);
        View paired = launcher.reachable("3");
        assertEquals("page 3 beside page 4", "3", paired == null ? null : ((android.widget.TextView) paired).getText().toString());
    }

    static ReaderActivity openOwn(Launcher launcher, String name) throws Exception {
        launcher.tap(launcher.find(name));
        ReaderActivity reader = ReaderAozoraTest.waitForReader(launcher);
        launcher.pass(2);
        return reader;
    }

    /** A PDF file of one's own with that many pages, as the PDF engine reads them. */
    static File pdf(String name, int pages) throws java.io.IOException {
        StringBuilder text = new StringBuilder("%PDF-1.4\n");
        for (int i = 1; i <= pages; i++) {
            text.append(i).append(" 0 obj << /Type /Page /MediaBox [0 0 300 400] >> endobj\n");
        }
        return java.nio.file.Files.write(new File(java.nio.file.Files.createTempDirectory("own").toFile(), name).toPath(),
                text.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII)).toFile();
    }
}
