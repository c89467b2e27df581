package com.talbeza.android.sh_bleach.viewer.ibunko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.sh_bleach.DownloadedWork;
import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.start.Launcher;
import com.talbeza.android.sh_bleach.viewer.ViewerStarter;


/**
 * The reader opens a downloaded reflowable EPUB book (novel-01): the test puts the stub store's jar of the book and
 * its licence where a download stores them, opens it through ViewerStarter as the contents list does, and reads
 * its pages, searches it and jumps through 目次 and ページ一覧; an EPUB of one's own with a long chapter turns its page on a swipe (also after a pinch),
 * opens 設定 and closes mid-chapter, and takes more pages at a larger 文字サイズ. The other EPUB test classes open books with the helpers here.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReaderEpubTest {
    Launcher launcher;

    @Test
    public void readsTheReflowableBook() throws Exception {
        launcher = new Launcher();
        Activity home = launcher.openStore();
        ReaderActivity reader = read(launcher, place(launcher, home, "novel-01", "epub", "novel"));
        assertTrue("the loading dialog is gone", Launcher.dialogs().isEmpty());
        assertEquals(0, reader.pageView.getVisibleRange()[0]);
        assertEquals("1/3", thumb(reader));
        assertTrue(pageText(reader, 0), pageText(reader, 0).contains("星の町には小さな駅がありました。"));

        // search through the page view's search manager: 星 is on the first two pages; next goes on, cancel ends it
        com.talbeza.android.nfbookreader.SearchManager search =
                org.robolectric.util.ReflectionHelpers.getField(reader.pageView.contentOperator, "searchManager");
        java.util.List<String> found = new java.util.ArrayList<>();
        search.setResultReceiver((result, page) -> found.add(result + " " + page));
        search.search("星", 0, java.util.EnumSet.noneOf(com.talbeza.android.nfbookreader.SearchManager$Option.class));
        launcher.pass(2);
        search.findNext();
        launcher.pass(2);
        search.cancel();
        launcher.pass(2);
        search.findNext();
        launcher.pass(2);
        assertEquals("[FOUND 0, FOUND 1, ERROR " + Integer.MIN_VALUE + "]", found.toString());

        reader.pageView.movePage(LogicalDirection.FORWARD, false);
        launcher.pass(2);
        assertEquals(1, reader.pageView.getVisibleRange()[0]);
        assertEquals("2/3", thumb(reader));
        assertTrue(pageText(reader, 1), pageText(reader, 1).contains("駅の時計は毎晩ひとつ星を数えました。"));

        // 目次 lists the chapters and jumps to one
        choose(launcher, "目次");
        launcher.pass(3);
        assertNotNull(launcher.find("第1章"));
        assertNotNull(launcher.find("第2章"));
        launcher.tap(launcher.find("第3章"));
        launcher.pass(3);
        assertEquals("3/3", thumb(reader));
        assertTrue(pageText(reader, 2), pageText(reader, 2).contains("そして朝になると町は静かに目を覚ましました。"));

        // ページ一覧 shows the pages and moves to the one tapped
        choose(launcher, "ページ一覧");
        launcher.pass(3);
        launcher.tap(launcher.find("1"));
        launcher.pass(3);
        assertEquals("1/3", thumb(reader));

        // An EPUB of one's own with a long chapter: a swipe turns its page, and back closes it mid-chapter
        launcher.back();
        launcher.pass(2);
        launcher.push(longEpub("long.epub", true), "sample");
        launcher.push(longEpub("nopackage.epub", false), "sample");
        launcher.tap(launcher.find("フォルダ"));
        launcher.pass(1);
        launcher.tap(launcher.find("sample/"));
        launcher.pass(1);
        launcher.tap(launcher.find("long.epub"));
        reader = ReaderAozoraTest.waitForReader(launcher);
        launcher.pass(3);
        launcher.flick("left");
        launcher.pass(2);
        assertEquals("a swipe turns the page", 1, reader.pageView.getVisibleRange()[0]);
        // after a pinch out and in, a swipe draws the next page (not the zoomed page's image over it)
        launcher.pinch(true);
        launcher.pass(2);
        // zoomed further, a fling ends with the sharper image asked for where the page now shows
        launcher.pinch(true);
        launcher.pass(2);
        launcher.flick("up");
        launcher.pass(2);
        launcher.flick("down");
        launcher.pass(2);
        android.graphics.RectF asked = new android.graphics.RectF(reader.pageView.contentOperator.viewport);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(reader.pageView, "updateViewport");
        assertEquals(reader.pageView.contentOperator.viewport, asked);
        launcher.pinch(false);
        launcher.pass(2);
        launcher.pinch(false);
        launcher.pass(2);
        android.graphics.Bitmap before = drawn(reader.pageView);
        launcher.flick("left");
        launcher.pass(2);
        assertEquals(2, reader.pageView.getVisibleRange()[0]);
        assertFalse("the next page is drawn", before.sameAs(drawn(reader.pageView)));
        // after a 目次 jump, 設定 opened mid-chapter; 文字サイズ 大 lays the chapter out on more pages
        choose(launcher, "目次");
        launcher.pass(3);
        launcher.tap(launcher.find("第二章"));
        launcher.pass(3);
        int pages = reader.pageView.contentOperator.pageNoManager.getPageCount();
        launcher.menu();
        launcher.pass(1);
        launcher.tap(launcher.find("設定"));
        launcher.pass(2);
        launcher.tap(launcher.find("文字サイズ"));
        launcher.pass(1);
        launcher.tap(launcher.find("大"));
        launcher.pass(1);
        for (int screen = 0; screen < 3 && launcher.current() != reader; screen++) {
            launcher.back();
            launcher.pass(2);
        }
        launcher.pass(5);
        assertTrue("more pages at a larger size", reader.pageView.contentOperator.pageNoManager.getPageCount() > pages);
        launcher.back();
        launcher.pass(2);
        assertTrue("back closes the reader", launcher.current() != reader);

        // An EPUB whose container names a package the zip lacks: the reader closes, as for a damaged file
        launcher.tap(launcher.find("sample/"));
        launcher.pass(1);
        launcher.tap(launcher.find("nopackage.epub"));
        launcher.pass(5);
        assertFalse("the reader has closed", launcher.current() instanceof ReaderActivity);
    }

    /** What a view draws. */
    static android.graphics.Bitmap drawn(android.view.View view) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    /** An EPUB file of one's own, two chapters of many paragraphs (with its package document, or without). */
    static java.io.File longEpub(String name, boolean withPackage) throws java.io.IOException {
        java.io.File file = new java.io.File(java.nio.file.Files.createTempDirectory("own").toFile(), name);
        StringBuilder body = new StringBuilder();
        for (int i = 1; i <= 60; i++) {
            body.append("<p>第").append(i).append("段落。長い章の文がここに続きます。</p>");
        }
        String[][] entries = {{"mimetype", "application/epub+zip"},
            {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"c.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
            {"c.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"id\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"id\">long</dc:identifier><dc:title>長い本</dc:title>"
                + "<dc:language>ja</dc:language></metadata><manifest><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"n\" href=\"n.xhtml\" "
                + "media-type=\"application/xhtml+xml\" properties=\"nav\"/></manifest><spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/>"
                + "</spine></package>"},
            {"n.xhtml", "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">"
                + "<head><title>目次</title></head><body><nav epub:type=\"toc\"><ol><li><a href=\"c1.xhtml\">第一章</a></li>"
                + "<li><a href=\"c2.xhtml\">第二章</a></li></ol></nav></body></html>"},
            {"c1.xhtml", "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>一</title></head><body>" + body + "</body></html>"},
            {"c2.xhtml", "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>二</title></head><body>" + body + "</body></html>"}};
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(file))) {
            for (String[] entry : entries) {
                if (!withPackage && entry[0].equals("c.opf")) {
                    continue;
                }
                zip.putNextEntry(new java.util.zip.ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(java.nio.charset.StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return file;
    }

    /**
     * Places a book of the store's list as a download does: the jar's files under "<id>/", its licence in
     * "<id>/license", its info JSON in the database. Gives the store list's item.
     */
    static MGOnlineContentsListItem place(Launcher launcher, Activity home, String cid, String format, String type)
            throws Exception {
        MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(cid);
        for (int second = 0; second < 20 && item == null; second++) {
            launcher.pass(1);
            item = MGContentsManager.getOnlineItem(cid);
        }
        assertNotNull("the store list holds " + cid, item);

        PBApplication app = (PBApplication) home.getApplication();
        DownloadedWork.place(app, cid, type, format);
        return item;
    }

    /** Opens the book as the contents list does, and waits for its first page, shown with no dialog over it. */
    static ReaderActivity read(Launcher launcher, MGOnlineContentsListItem item) throws Exception {
        PBApplication app = (PBApplication) launcher.current().getApplication();
        ViewerStarter.openContentWithSync(launcher.current(), item, app.getDatabaseManager(), app.getPurchaseContentsManager(), null);
        launcher.pass(1);
        android.view.View yes = launcher.find(app.getString(com.talbeza.android.sh_bleach.R.string.yes_button));
        if (yes != null) {
            launcher.tap(yes);
        }
        ReaderActivity reader = null;
        for (int second = 0; second < 40 && (reader == null || reader.pageView.getVisibleRange() == null
                || !Launcher.dialogs().isEmpty()); second++) {
            launcher.pass(1);
            reader = launcher.current() instanceof ReaderActivity ? (ReaderActivity) launcher.current() : null;
        }
        assertNotNull("the reader is on screen", reader);
        assertNotNull("the reader shows a page", reader.pageView.getVisibleRange());
        return reader;
    }

    /**
     * Chooses an item of the reader's menu (its popup, R.id.option_menu_list), which its title bar's menu button (目次)
     * shows; a tap at the page's centre shows the title bar where it is hidden.
     */
    static void choose(Launcher launcher, String item) throws Exception {
        if (launcher.find("目次") == null) {
            launcher.tap(((ReaderActivity) launcher.current()).pageView);
            launcher.pass(2);
        }
        launcher.tap(launcher.find("目次"));
        launcher.pass(2);
        launcher.tap(textIn(launcher.current().findViewById(R.id.option_menu_list), item));
    }

    /** The shown view with the text inside a view, or null. */
    static android.view.View textIn(android.view.View view, String text) {
        if (view == null || !view.isShown()) {
            return null;
        }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = textIn(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page number on the seek bar's thumb, as "page/pages". */
    static String thumb(ReaderActivity reader) {
        android.view.View thumb = org.robolectric.util.ReflectionHelpers.getField(reader, "indicatorView");
        return thumb == null ? null : ((android.widget.TextView) thumb.findViewById(R.id.slider_thumb_text)).getText().toString();
    }

    /** The text of a page as the engine has it (its label: the text in the page's area). */
    static String pageText(ReaderActivity reader, int page) {
        return org.robolectric.util.ReflectionHelpers.callInstanceMethod(reader.pageView, "ask",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 25),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Object.class, Integer.valueOf(page)));
    }
}
