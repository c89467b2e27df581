package com.talbeza.android.sh_bleach.viewer.ibunko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import nativestubs.ShadowReadyTextToSpeech;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.sh_bleach.DownloadedWork;
import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.start.Launcher;
import com.talbeza.android.sh_bleach.viewer.ViewerStarter;

import java.util.List;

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

    /**
     * One start a class (the app keeps its storage paths for the process), so the Aozora reader's tasks run in
     * turn on one open book: its vertical pages and their text, taps, bookmarks, reading aloud, the end of the book.
     */
    @Test
    public void readsTheAozoraBook() throws Exception {
        Launcher launcher = new Launcher();
        open(launcher, CID, "bunko", "aozora");
        ReaderActivity reader = waitForReader(launcher);
        pagesAreVerticalAndHoldTheirText(reader);
        sideTapsTurnPagesAndACentreTapShowsTheMenu(launcher, reader);
        bookmarksAddJumpAndDelete(launcher, reader);
        readsAloud(launcher, reader);
        launcher.back();
        launcher.pass(2);
        ownTextIndentsAndAMissingFigure(launcher);
        ownTextBookmarksAndReadsOnToTheNextPage(launcher);
    }

    /**
     * A text of one's own opens though a scrolling figure's image is missing; its ten-character indents, one line's
     * and a block's, start their columns ten characters lower than the plain one.
     */
    static void ownTextIndentsAndAMissingFigure(Launcher launcher) throws Exception {
        String text = "一一一\n［＃１０字下げ］一一一\n［＃ここから１０字下げ］\n一一一\n［＃ここで字下げ終わり］\n［＃改ページ］\n"
                + "<img src=\"none.png\" scroll=\"both\" direction=\"horizontal\">\n"; // a figure whose image is missing
        java.io.File file = new java.io.File(java.nio.file.Files.createTempDirectory("indent").toFile(), "indent.txt");
        launcher.push(java.nio.file.Files.write(file.toPath(), text.getBytes("UTF-8")).toFile(), "sample");
        launcher.tap(launcher.find("フォルダ"));
        launcher.pass(1);
        launcher.tap(launcher.find("sample/"));
        launcher.pass(1);
        launcher.tap(launcher.find("indent.txt"));
        launcher.pass(1);
        ReaderActivity reader = waitForReader(launcher);
        launcher.pass(6);
        // the columns' ink from right to left: {left, top, right, bottom} each
        List<int[]> columns = columns(reader.pageView);
        assertEquals("three columns", 3, columns.size());
        int width = columns.get(0)[2] - columns.get(0)[0] + 1;
        for (int i = 1; i <= 2; i++) {
            assertTrue("column " + i + " starts ten characters lower: " + columns.get(i)[1] + " vs " + columns.get(0)[1],
                    columns.get(i)[1] - columns.get(0)[1] > 5 * width);
        }
    }

    /** The boxes of the runs of inked pixel columns that a view draws, from right to left. */
    static List<int[]> columns(android.view.View view) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        List<int[]> columns = new java.util.ArrayList<>();
        int[] box = null;
        for (int x = bitmap.getWidth() - 1; x >= 0; x--) {
            int top = -1, bottom = -1;
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                if (android.graphics.Color.red(pixel) + android.graphics.Color.green(pixel) + android.graphics.Color.blue(pixel) < 200) {
                    top = top < 0 ? y : top;
                    bottom = y;
                }
            }
            if (top < 0) {
                box = null;
            } else if (box == null) {
                box = new int[] {x, top, x, bottom};
                columns.add(box);
            } else {
                box[0] = x;
                box[1] = Math.min(box[1], top);
                box[3] = Math.max(box[3], bottom);
            }
        }
        return columns;
    }

    /**
     * A text of one's own, several pages long, opened from the フォルダ tab: a bookmark on page 2, tapped from page 1,
     * brings the reader back to page 2; 読み上げ on page 1 reads on into page 2's text; ページ一覧 runs right to left.
     */
    void ownTextBookmarksAndReadsOnToTheNextPage(Launcher launcher) throws Exception {
        launcher.back();
        launcher.pass(2);
        StringBuilder text = new StringBuilder("自分の長い本\n\n");
        for (int i = 1; i <= 60; i++) {
            text.append("　第").append(i).append("文の行では雨が朝から降りつづき、町の人びとは傘をさして歩き、川の水はしだいに増えて橋の下を流れていきました。\n");
        }
        java.io.File file = new java.io.File(java.nio.file.Files.createTempDirectory("own").toFile(), "long.txt");
        launcher.push(java.nio.file.Files.write(file.toPath(), text.toString().getBytes("UTF-8")).toFile(), "sample");
        launcher.tap(launcher.find("フォルダ"));
        launcher.pass(1);
        launcher.tap(launcher.find("sample/"));
        launcher.pass(1);
        launcher.tap(launcher.find("long.txt"));
        launcher.pass(1);
        ReaderActivity reader = waitForReader(launcher);
        launcher.pass(6);
        // ページ一覧 runs as the vertical pages turn: page 1 on the right
        ReaderEpubTest.choose(launcher, "ページ一覧");
        launcher.pass(3);
        int[] one = new int[2], two = new int[2];
        launcher.find("1").getLocationOnScreen(one);
        launcher.find("2").getLocationOnScreen(two);
        assertTrue("ページ一覧 reads right to left", one[0] > two[0]);
        launcher.tap(launcher.find("1"));
        launcher.pass(2);
        launcher.flick("right");
        launcher.pass(2);
        assertEquals("a swipe turns the page", 2, reader.pageView.getVisibleRange()[0]);
        addBookmark(launcher, "二ページ目");
        launcher.back();
        launcher.pass(1);
        launcher.flick("left");
        launcher.pass(2);
        assertEquals(1, reader.pageView.getVisibleRange()[0]);
        bookmarks(launcher);
        launcher.tap(launcher.find("二ページ目"));
        launcher.pass(2);
        assertEquals("on the bookmarked page", 2, reader.pageView.getVisibleRange()[0]);

        launcher.flick("left");
        launcher.pass(2);
        String first = reader.pageView.getPageText(1);
        String next = reader.pageView.getPageText(2);
        // page 1 ends inside a sentence: its last words and page 2's words up to the first 、 or 。
        String straddling = (first.substring(first.lastIndexOf('。') + 1) + next.trim().split("(?<=[。、])")[0]).replaceAll("\\s", "");
        int before = ShadowReadyTextToSpeech.spoken().size();
        launcher.menu();
        launcher.pass(1);
        launcher.tap(launcher.find("読み上げ"));
        launcher.pass(2);
        String spoken = ShadowReadyTextToSpeech.spoken().get(before);
        assertTrue("reading goes on into page 2: " + straddling + " / " + spoken, spoken.replaceAll("\\s", "").endsWith(straddling));
    }

    /**
     * On the last page the end-of-book menu shows (the stub's end layer of aozora-01 names no next volume, so its
     * one row is 読み終える); that row leads to the survey, the mail and the share rows the layer gives.
     */
    void endOfBookMenu(Launcher launcher) throws Exception {
        assertNotNull("the end-of-book menu", launcher.find("読み終える"));
        assertNull("no next volume", launcher.find("次巻をダウンロード"));
        launcher.tap(launcher.find("読み終える"));
        launcher.pass(1);
        for (String row : new String[] {"アンケートにご協力ください", "メールで感想を送る", "感想を投稿する"}) {
            assertNotNull(row, launcher.find(row));
        }
        launcher.tap(launcher.find("感想を投稿する"));
        launcher.pass(2);
        List<android.content.Intent> handedOut = org.robolectric.util.ReflectionHelpers.getField(launcher, "handedOut");
        assertTrue("the share hands the layer's message to an outside app: " + handedOut, !handedOut.isEmpty()
                && handedOut.get(handedOut.size() - 1).toUri(0).contains(android.net.Uri.encode(CID + "を読みました")));
        if (launcher.find("感想を投稿する") != null) {
            outside(launcher);
        }
        closeEndMenu(launcher);
    }

    /** The end-of-book menu shows on reaching the last page; a tap outside it closes it. */
    static void closeEndMenu(Launcher launcher) throws Exception {
        assertNotNull("the end-of-book menu", launcher.find("読み終える"));
        outside(launcher);
        assertNull(launcher.find("読み終える"));
    }

    /** A tap outside the topmost dialog. */
    static void outside(Launcher launcher) throws Exception {
        List<android.app.Dialog> dialogs = Launcher.dialogs();
        View window = dialogs.get(dialogs.size() - 1).getWindow().getDecorView();
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, -100, -100, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, -100, -100, 0));
        launcher.pass(1);
    }

    /**
     * A bookmark is added with a memo on page 2 and listed; tapped from page 1 it brings the reader back to page 2.
     * The top row is deleted from its long-press menu, two at once with their check boxes and the delete button.
     */
    void bookmarksAddJumpAndDelete(Launcher launcher, ReaderActivity reader) throws Exception {
        touch(launcher, 10, reader.pageView.getHeight() / 2f);
        assertEquals(2, reader.pageView.getVisibleRange()[0]);
        closeEndMenu(launcher);
        addBookmark(launcher, "雨の昼");
        assertTrue("listed with its memo", launcher.find("雨の昼") != null);
        launcher.back();
        launcher.pass(1);
        assertTrue(launcher.current() == reader);
        touch(launcher, reader.pageView.getWidth() - 10, reader.pageView.getHeight() / 2f);
        assertEquals(1, reader.pageView.getVisibleRange()[0]);

        bookmarks(launcher);
        launcher.tap(launcher.find("雨の昼"));
        launcher.pass(3);
        assertTrue("back in the reader", launcher.current() == reader);
        assertEquals("on the bookmarked page", 2, reader.pageView.getVisibleRange()[0]);
        if (launcher.find("読み終える") != null) { // the last page's menu, unless the page was reached while away
            outside(launcher);
        }

        addBookmark(launcher, "二つめ");
        launcher.back();
        launcher.pass(1);
        addBookmark(launcher, "三つめ");
        launcher.hold(launcher.find("雨の昼")); // the top row
        launcher.pass(1);
        launcher.tap(launcher.find("削除"));
        launcher.pass(1);
        assertNull("deleted from its long-press menu", launcher.find("雨の昼"));
        for (String memo : new String[] {"二つめ", "三つめ"}) {
            launcher.tap(((View) launcher.find(memo).getParent().getParent()).findViewById(R.id.bookmark_listitem_checkbox));
            launcher.pass(1);
        }
        launcher.tap(launcher.find("削除"));
        launcher.pass(2);
        assertTrue("with none left the bookmark screen closes", launcher.current() == reader);
        bookmarks(launcher);
        assertNull(launcher.find("二つめ"));
        assertNull(launcher.find("三つめ"));
        launcher.back();
        launcher.pass(1);
    }

    /** 読み上げ speaks the page's text through the device's text-to-speech; a second 読み上げ stops it. */
    void readsAloud(Launcher launcher, ReaderActivity reader) throws Exception {
        assertEquals(2, reader.pageView.getVisibleRange()[0]);
        launcher.menu();
        launcher.pass(1);
        launcher.tap(launcher.find("読み上げ"));
        launcher.pass(2);
        List<String> spoken = ShadowReadyTextToSpeech.spoken();
        assertTrue(spoken.toString(), !spoken.isEmpty() && spoken.get(0).contains("昼になっても雨はやまなかった")
                && !spoken.get(0).contains("見本文庫"));
        launcher.menu();
        launcher.pass(1);
        launcher.tap(launcher.find("読み上げ"));
        launcher.pass(1);
        touch(launcher, reader.pageView.getWidth() - 10, reader.pageView.getHeight() / 2f);
        assertEquals(1, reader.pageView.getVisibleRange()[0]);
        launcher.pass(2);
        assertEquals("stopped: turning the page speaks nothing more", ShadowReadyTextToSpeech.spoken().size(), spoken.size());
    }


    /** Opens the bookmark screen from the reader's menu. */
    public static void bookmarks(Launcher launcher) throws Exception {
        launcher.menu();
        launcher.pass(1);
        launcher.tap(launcher.find("しおり"));
        launcher.pass(2);
    }

    /** Adds a bookmark at the page shown, with a memo. */
    public static void addBookmark(Launcher launcher, String memo) throws Exception {
        bookmarks(launcher);
        launcher.tap(launcher.find("しおりを追加"));
        launcher.pass(1);
        View field = launcher.find("しおり");
        launcher.tap(field);
        ((android.widget.EditText) field).setText("");
        assertTrue(launcher.type(memo));
        launcher.tap(launcher.find("保存"));
        launcher.pass(1);
    }


    /** The first page is set vertically (the default 文字の向き, 縦書き): its ink runs in columns at the right. */
    void pagesAreVerticalAndHoldTheirText(ReaderActivity reader) {
        assertEquals(1, reader.pageView.getVisibleRange()[0]);
        int[] ink = ink(reader.pageView);
        assertTrue("columns at the right, taller than wide: " + java.util.Arrays.toString(ink),
                ink[2] > reader.pageView.getWidth() * 3 / 4 && ink[3] - ink[1] > 2 * (ink[2] - ink[0]));
        String first = reader.pageView.getPageText(1);
        assertTrue(first, first.startsWith("見本文庫　雨の日\n試験　次郎\n") && first.contains("朝から雨が降っていた")
                && !first.contains("昼になっても"));
    }

    void sideTapsTurnPagesAndACentreTapShowsTheMenu(Launcher launcher, ReaderActivity reader) throws Exception {
        View page = reader.pageView;
        View title = reader.findViewById(R.id.reader_title);
        launcher.pass(6); // the menu bar shown at opening hides itself
        assertFalse("the menu bar has hidden", title.isShown());
        touch(launcher, page.getWidth() / 2f, page.getHeight() / 2f);
        assertTrue("a centre tap shows the menu bar", title.isShown());
        assertEquals(1, reader.pageView.getVisibleRange()[0]);
        launcher.pass(6);
        touch(launcher, 10, page.getHeight() / 2f);
        assertEquals("a tap on the left side turns to the next page of a right-bound book", 2, reader.pageView.getVisibleRange()[0]);
        endOfBookMenu(launcher);
        String second = reader.pageView.getPageText(2);
        assertTrue(second, second.contains("昼になっても雨はやまなかった") && !second.contains("見本文庫"));
        touch(launcher, page.getWidth() - 10, page.getHeight() / 2f);
        assertEquals("a tap on the right side turns back", 1, reader.pageView.getVisibleRange()[0]);
    }

    /** The box {left, top, right, bottom} of the dark pixels that a view draws. */
    static int[] ink(android.view.View view) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        int[] box = {view.getWidth(), view.getHeight(), -1, -1};
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (android.graphics.Color.red(pixel) + android.graphics.Color.green(pixel) + android.graphics.Color.blue(pixel) < 200) {
                    box = new int[] {Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y)};
                }
            }
        }
        return box;
    }

    /**
     * Puts a store work where a download stores it, behind its licence (the jar's files under "cid/", the licence
     * in "cid/license", the info JSON in the database), and opens it through ViewerStarter as the contents list does.
     */
    public static void open(Launcher launcher, String cid, String type, String format) throws Exception {
        Activity home = launcher.openStore();
        MGOnlineContentsListItem item = null;
        for (int second = 0; second < 20 && item == null; second++) {
            launcher.pass(1);
            item = MGContentsManager.getOnlineItem(cid);
        }
        assertNotNull("the store list holds " + cid, item);

        PBApplication app = (PBApplication) home.getApplication();
        DownloadedWork.place(app, cid, type, format);

        ViewerStarter.openContentWithSync(launcher.current(), item, app.getDatabaseManager(), app.getPurchaseContentsManager(), null);
        launcher.pass(1);
    }

    /** Answers the reader's font question (a novel wants its fonts first) and waits for its first page. */
    public static ReaderActivity waitForReader(Launcher launcher) throws Exception {
        // Where no font is in place yet the app asks, and "はい" downloads them from the stub.
        android.view.View yes = launcher.find(launcher.current().getString(com.talbeza.android.sh_bleach.R.string.yes_button));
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
        return reader;
    }

    /** A finger's tap at a point of the window. */
    public static void touch(Launcher launcher, float x, float y) throws Exception {
        long now = android.os.SystemClock.uptimeMillis();
        List<android.app.Dialog> dialogs = Launcher.dialogs();
        android.view.View root = (dialogs.isEmpty() ? launcher.current().getWindow() : dialogs.get(dialogs.size() - 1).getWindow()).getDecorView();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        launcher.pass(3);
    }
}
