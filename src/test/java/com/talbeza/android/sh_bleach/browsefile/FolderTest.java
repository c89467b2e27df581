/*
 * Drives the home screen's フォルダ tab end to end. Three files built by the test (a UTF-8 text, a PDF
 * from pdf and an EPUB from epub) are pushed into a sample folder, listed and opened one by one.
 * For each, ReaderActivity's private pageView is read through ReflectionHelpers to check the
 * book's type, its first visible position and its content. awaitReader polls until the reader is
 * current and shows a page. The test then downloads from the stub server, whose base URL comes
 * from the app.server.url system property, into the data folder, and finally asks for a path the
 * server lacks, expecting the 404 error and no saved file.
 */
package com.talbeza.android.sh_bleach.browsefile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import com.talbeza.android.ibunko.BookPdf;
import com.talbeza.android.nfbookreader.aozora.BookAozora;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.start.Launcher;
import com.talbeza.util.epub.OCFContainer;
import com.talbeza.android.nfbookreader.publis.PublisPageView;
import com.talbeza.android.sh_bleach.viewer.ibunko.ReaderActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The file browser, the home screen's フォルダ tab: the user's own files copied into shared storage are listed and
 * open in the reader (text, PDF, EPUB); a file downloaded from a URL is saved into the folder shown and listed
 * there, and a URL that fails shows the app's error.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FolderTest {

    @Test
    public void opensOwnFilesAndDownloadsFromAUrl() throws Exception {
        Launcher launcher = new Launcher();
        Activity home = launcher.startAgreed();
        // Files of the user's own, copied onto the device.
        File host = Files.createTempDirectory("own").toFile();
        // Each file is written into a temporary host directory and pushed under sample;
        // Files.write returns the path, so the File pushed is the one just written.
        launcher.push(Files.write(new File(host, "own.txt").toPath(), "自分の本\n\n　一行目の文。\n　二行目の文。\n".getBytes(StandardCharsets.UTF_8)).toFile(), "sample");
        launcher.push(Files.write(new File(host, "own.pdf").toPath(), pdf(3)).toFile(), "sample");
        launcher.push(Files.write(new File(host, "own.epub").toPath(), epub()).toFile(), "sample");

        launcher.tap(launcher.find("フォルダ"));
        launcher.pass(1);
        // Folders are listed with a trailing slash, so the folder is found by that text.
        launcher.tap(launcher.find("sample/"));
        launcher.pass(1);
        assertNotNull(launcher.find("own.txt"));
        assertNotNull(launcher.find("own.pdf"));
        assertNotNull(launcher.find("own.epub"));

        launcher.tap(launcher.find("own.pdf"));
        ReaderActivity reader = awaitReader(launcher);
        // The page count of 3 follows from pdf(3) above.
        assertTrue(pageView(reader).contentOperator.book instanceof BookPdf);
        assertEquals(0, pageView(reader).getVisibleRange()[0]);
        assertEquals(3, pageView(reader).contentOperator.pageNoManager.getPageCount());
        reader.onBackPressed();
        launcher.pass(1);

        launcher.tap(launcher.find("own.txt"));
        launcher.pass(1);
        // A text wants its fonts first: "はい" downloads them from the stub.
        launcher.tap(launcher.find(home.getString(R.string.yes_button)));
        reader = awaitReader(launcher);
        BookAozora text = (BookAozora) pageView(reader).contentOperator.book;
        // For the text, the first visible position is 1, while for the PDF and the EPUB it is 0.
        assertEquals(1, pageView(reader).getVisibleRange()[0]);
        // serializePosition(1) is cast to int[], and its first element is used as the line number
        // for getLineText; that line must hold the title from the file's first line.
        String first = text.renderer.getLineText(((int[]) text.renderer.serializePosition(1))[0]);
        assertTrue(first, first.contains("自分の本"));
        reader.onBackPressed();
        launcher.pass(1);
        // Having opened a text, the browser shows the folder above.
        launcher.tap(launcher.find("sample/"));
        launcher.pass(1);

        launcher.tap(launcher.find("own.epub"));
        reader = awaitReader(launcher);
        assertEquals(0, pageView(reader).getVisibleRange()[0]);
        // container is a private field of the book, read reflectively. The expected title is the
        // dc:title written by epub().
        OCFContainer container = ReflectionHelpers.getField(pageView(reader).contentOperator.book, "container");
        assertEquals("自分のEPUB", container.getDefaultPublication().getTitle());
        reader.onBackPressed();
        launcher.pass(1);
        // Moving into data/ makes it the folder shown, so the download lands in that folder and is
        // checked there.
        launcher.tap(launcher.find("data/"));
        launcher.pass(1);

        // A page the stub serves: saved into the folder shown, which then lists it.
        launcher.tap(launcher.find("url_dl_button"));
        launcher.pass(1);
        // The path is appended straight onto the property's value, so the base URL is expected to
        // end with a slash.
        assertTrue(launcher.type(System.getProperty("app.server.url") + "covers/pdf-01.png"));
        launcher.tap(launcher.find("ダウンロード"));
        launcher.pass(2);
        // The saved file takes the last segment of the URL as its name, inside the folder shown.
        File saved = new File(Environment.getExternalStorageDirectory(), "data/pdf-01.png");
        assertTrue(saved.isFile());
        assertNotNull(launcher.find("pdf-01.png"));
        launcher.tap(launcher.find("pdf-01.png"));
        launcher.pass(1);
        // Tapping a PNG opens ImageDisplayDlg. It is dismissed directly so that the following taps
        // reach the browser.
        assertTrue(Launcher.dialogs().get(0) instanceof ImageDisplayDlg);
        Launcher.dialogs().get(0).dismiss();

        // A URL the server has nothing at: the app's error, and nothing saved.
        launcher.tap(launcher.find("url_dl_button"));
        launcher.pass(1);
        assertTrue(launcher.type(System.getProperty("app.server.url") + "nothing/here.txt"));
        launcher.tap(launcher.find("ダウンロード"));
        launcher.pass(2);
        // Both the app's error string and the server's 404 status are looked for on screen.
        assertNotNull(launcher.find(home.getString(R.string.v1010)));
        assertNotNull(launcher.find("Error Code: 404"));
        // here.txt is checked for in the same data folder that received the earlier download.
        assertTrue(!new File(saved.getParentFile(), "here.txt").exists());
    }

    /** The reader once it shows a page. */
    static ReaderActivity awaitReader(Launcher launcher) throws Exception {
        ReaderActivity reader = null;
        // Each pass reads the current activity afresh, since the reader may not yet be on screen.
        // The loop ends after 20 passes, or as soon as a reader is current and its page view
        // reports a visible range.
        for (int second = 0; second < 20 && (reader == null || pageView(reader).getVisibleRange() == null); second++) {
            launcher.pass(1);
            reader = launcher.current() instanceof ReaderActivity ? (ReaderActivity) launcher.current() : null;
        }
        assertNotNull("the reader is on screen", reader);
        return reader;
    }

    static PublisPageView pageView(ReaderActivity reader) {
        // pageView is private to ReaderActivity, hence the reflective read.
        return ReflectionHelpers.getField(reader, "pageView");
    }

    /** A PDF of the given number of plain pages. */
    static byte[] pdf(int pages) {
        // Object 1 is the catalog and object 2 the page tree, so pages are numbered from 3. For
        // pages = 3, kids becomes "3 0 R 4 0 R 5 0 R " and objs holds objects 3 to 5, with /Count
        // 3.
        StringBuilder kids = new StringBuilder();
        StringBuilder objs = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(3 + i).append(" 0 R ");
            objs.append(3 + i).append(" 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >>\nendobj\n");
        }
        // The document is built as one string and encoded as US-ASCII bytes.
        return ("%PDF-1.4\n1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n2 0 obj\n<< /Type /Pages /Kids [" + kids
                + "] /Count " + pages + " >>\nendobj\n" + objs + "trailer\n<< /Root 1 0 R >>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);
    }

    /** A one-chapter EPUB. */
    static byte[] epub() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The mimetype entry is written first. container.xml points at OEBPS/content.opf, whose
        // manifest names nav.xhtml and c1.xhtml, while the spine reads only c1.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"id\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"id\">own</dc:identifier><dc:title>自分のEPUB</dc:title><dc:language>ja</dc:language></metadata>"
                    + "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine><itemref idref=\"c1\"/></spine></package>");
            put(zip, "OEBPS/nav.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>目次</title></head>"
                    + "<body><nav epub:type=\"toc\"><ol><li><a href=\"c1.xhtml\">第一章</a></li></ol></nav></body></html>");
            put(zip, "OEBPS/c1.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>第一章</title></head>"
                    + "<body><h1>第一章</h1><p>自分で作った本の文。</p></body></html>");
        }
        // Read only after the try block has closed the ZipOutputStream, because closing it
        // finishes the archive's trailing directory.
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        // Each entry is UTF-8 text and is closed before the next one is started.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
