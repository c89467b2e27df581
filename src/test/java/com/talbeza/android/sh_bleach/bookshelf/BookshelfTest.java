package com.talbeza.android.sh_bleach.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.sh_bleach.DownloadedWork;
import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.start.Launcher;

import stubserver.StoreServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookshelf, opened by a com-access-bookshelf:// link, with works the test marked bought at the stub store:
 * the grid (the default view) shows their covers, 購入日順 orders them by purchase, the search field keeps the matching
 * one (a tap on its row in the list asks its licence), shelves are made, renamed, copied, reordered and deleted from
 * the shelf list, a book chosen on the shelf goes onto another shelf, the other menu's functions open, the list view
 * shows the titles and takes a row's tap as a choice, and アカウント keeps a signed-in account.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BookshelfTest {
    /** One start a class: the app's managers and the shelf database are process-wide. */
    @Test
    public void shelfFromTheLink() throws Exception {
        Launcher launcher = new Launcher();
        StoreServer.markBought(null, "series-a-02");
        Thread.sleep(1100); // a later purchase (the store's dates are to the second)
        StoreServer.markBought(null, "novel-01");
        Activity home = openShelf(launcher);
        assertEquals("grid covers", List.of("novel-01", "series-a-02"), gridCovers(home.getWindow().getDecorView()));
        launcher.type("星");
        launcher.pass(3);
        assertEquals("search keeps 星の町", List.of("novel-01"), gridCovers(home.getWindow().getDecorView()));
        launcher.tap(launcher.find("表示切替"));
        launcher.pass(4);
        launcher.menu();
        assertNotNull("the shelf's menu after 表示切替", launcher.find("本棚の編集"));
        launcher.menu();
        launcher.tap("見本小説 星の町");
        launcher.pass(3);
        assertTrue("a found row's tap asks its licence", StoreServer.checked().contains("novel-01"));
        launcher.tap(launcher.find("表示切替"));
        launcher.pass(4);
        ((EditText) launcher.find("星")).setText("");
        launcher.pass(3);
        launcher.menu();
        launcher.tap(launcher.find("並び替え"));
        launcher.pass(1);
        launcher.tap(launcher.find("購入日順"));
        launcher.pass(3);
        assertEquals("newest purchase first", List.of("novel-01", "series-a-02"), coversInOrder(home.getWindow().getDecorView()));

        makesAndRenamesShelves(launcher);
        reordersAndDeletesShelves(launcher);
        launcher.back();
        launcher.pass(2);
        movesABookToTheNewShelf(launcher, home);
        otherMenu(launcher);
        savesACopyAndAddsFromTheList(launcher, home);

        launcher.tap(launcher.find("表示切替"));
        launcher.pass(4);
        assertNotNull(launcher.find("見本小説 星の町"));
        assertNull("the copied shelf holds only the book put there", launcher.find("見本コミック 第2巻"));
        removesARowTappedInList(launcher);
        accountKeepsTheSignIn(launcher, home);
    }

    /**
     * 本棚の編集: 名前を付けて保存 on 少年漫画's form keeps 少年漫画 and adds 少女漫画 with its book; the 本棚 list, shown
     * again and again, takes taps: 少女漫画 is picked, then its 本棚を追加 row opens the new-shelf form.
     */
    static void savesACopyAndAddsFromTheList(Launcher launcher, Activity home) throws Exception {
        launcher.menu();
        launcher.tap(launcher.find("本棚の編集"));
        launcher.pass(1);
        launcher.tap(launcher.find("少年漫画"));
        launcher.pass(1);
        ((EditText) launcher.find("少年漫画")).setText("");
        launcher.type("少女漫画");
        launcher.tap(launcher.find("名前を付けて保存"));
        launcher.pass(1);
        assertNotNull("kept", launcher.find("少年漫画"));
        assertNotNull("copy", launcher.find("少女漫画"));
        launcher.back();
        launcher.pass(1);
        for (int i = 0; i < 2; i++) {
            launcher.open("com-access-bookshelf://");
            launcher.pass(2);
            launcher.menu();
            launcher.tap(launcher.find("本棚"));
            launcher.pass(1);
            launcher.tap(launcher.find(i == 0 ? "少女漫画" : "本棚を追加"));
            launcher.pass(4);
        }
        assertNotNull("the new-shelf form", launcher.find("名前を付けて保存"));
        launcher.type("雑誌");
        launcher.tap(launcher.find("保存"));
        launcher.pass(1);
        assertNotNull(launcher.find("雑誌"));
        launcher.back();
        launcher.pass(2);
        assertNotNull(launcher.find("少女漫画"));
        assertEquals("the copy's book", List.of("novel-01"), gridCovers(home.getWindow().getDecorView()));
    }

    /** In list mode, その他 → 本を本棚から削除: a tap on the row chooses its book, 削除 takes it off the shelf. */
    static void removesARowTappedInList(Launcher launcher) throws Exception {
        launcher.open("com-access-bookshelf://");
        launcher.pass(2);
        launcher.menu();
        launcher.tap(launcher.find("その他"));
        launcher.pass(1);
        launcher.tap(launcher.find("本を本棚から削除"));
        launcher.pass(1);
        launcher.tap(launcher.find("見本小説 星の町"));
        launcher.pass(1);
        launcher.tap(launcher.find("削除"));
        launcher.pass(3);
        assertNull("removed", launcher.find("見本小説 星の町"));
    }

    /**
     * Signed in from the cloud button, その他 → アカウント (from 本を本棚に追加, back) keeps the account and the
     * downloaded work, and shows the shelf under its own name.
     */
    static void accountKeepsTheSignIn(Launcher launcher, Activity home) throws Exception {
        DownloadedWork.place((PBApplication) home.getApplication(), "novel-01", "novel", "epub");
        launcher.tap(launcher.find("クラウド"));
        launcher.pass(2);
        View form = launcher.find("パスワードを忘れた方").getRootView();
        ((EditText) form.findViewById(0x7f0b001f)).setText("reader@example.com");
        ((EditText) form.findViewById(0x7f0b0020)).setText("stub-pass-1");
        launcher.tap(form.findViewById(0x7f0b0021));
        launcher.pass(5);
        launcher.tap(launcher.find("OK"));
        launcher.pass(3);
        launcher.open("com-access-bookshelf://");
        launcher.pass(2);
        assertNull("signed in", launcher.find("クラウド"));
        launcher.menu();
        launcher.tap(launcher.find("その他"));
        launcher.pass(1);
        launcher.tap(launcher.find("本を本棚に追加"));
        launcher.pass(1);
        launcher.back(); // その他 again, in the choosing mode
        launcher.pass(1);
        launcher.tap(launcher.find("アカウント"));
        launcher.pass(5);
        assertEquals("the shelf's title", "本棚", ((TextView) launcher.find("title_text")).getText().toString());
        assertEquals("reader@example.com", ((PBApplication) home.getApplication()).getAccountManager().getStoredAccountName());
        assertNull("still signed in", launcher.find("クラウド"));
        assertTrue("the work's files stay", MGFileManager.fileExists("novel-01/license"));
    }

    /**
     * The shelf list from the menu's 本棚の編集: a new shelf is made (an empty name and one of spaces are refused, the form stays),
     * then renamed from its row.
     */
    static void makesAndRenamesShelves(Launcher launcher) throws Exception {
        launcher.menu();
        launcher.tap(launcher.find("本棚の編集"));
        launcher.pass(1);
        launcher.tap(launcher.find("新しい本棚を作る"));
        launcher.pass(1);
        launcher.tap(launcher.find("保存"));
        launcher.pass(1);
        assertNotNull("empty name refused", launcher.find("本棚の名前"));
        launcher.type("  ");
        launcher.tap(launcher.find("保存"));
        launcher.pass(1);
        assertNotNull("a name of spaces refused", launcher.find("本棚の名前"));
        ((EditText) launcher.find("  ")).setText("");
        launcher.type("漫画");
        launcher.tap(launcher.find("保存"));
        launcher.pass(1);
        assertNotNull(launcher.find("漫画"));
        assertNotNull(launcher.find("新しい本棚を作る"));

        launcher.tap(launcher.find("漫画"));
        launcher.pass(1);
        ((EditText) launcher.find("漫画")).setText("");
        launcher.type("少年漫画");
        launcher.tap(launcher.find("保存"));
        launcher.pass(1);
        assertEquals("renamed, no row of the old name", "少年漫画", ((TextView) launcher.find("漫画")).getText().toString());
    }

    /**
     * In the same list a second shelf is made, dragged by its handle above the first, then ticked and deleted.
     */
    static void reordersAndDeletesShelves(Launcher launcher) throws Exception {
        launcher.tap(launcher.find("新しい本棚を作る"));
        launcher.pass(1);
        launcher.type("小説");
        launcher.tap(launcher.find("保存"));
        launcher.pass(1);
        assertTrue("new shelf last", top(launcher, "少年漫画") < top(launcher, "小説"));

        drag(launcher, row(launcher, "小説").findViewById(R.id.bookshelf_drag_handle), row(launcher, "少年漫画"));
        assertTrue("dragged above", top(launcher, "小説") < top(launcher, "少年漫画"));
        assertEquals("stored order", "小説", BookshelfDB.getShelves().get(1).title);

        launcher.tap(row(launcher, "小説").findViewById(R.id.bookshelf_grid_item_check_mark_layout));
        launcher.pass(1);
        launcher.tap(launcher.find("削除"));
        launcher.pass(1);
        assertNull("deleted", launcher.find("小説"));
        assertNotNull(launcher.find("少年漫画"));
    }

    /**
     * その他 → 本を本棚に追加: the book tapped on the main shelf, then 本棚へ and the new shelf; that shelf, picked
     * from the 本棚 button's list, shows its cover alone; a flick from it with the search field focused shows 本棚's
     * covers and leaves the keys with the shelf.
     */
    static void movesABookToTheNewShelf(Launcher launcher, Activity home) throws Exception {
        launcher.menu();
        launcher.tap(launcher.find("その他"));
        launcher.pass(1);
        launcher.tap(launcher.find("本を本棚に追加"));
        launcher.pass(1);
        launcher.tap(cover(home.getWindow().getDecorView(), "novel-01").findViewById(R.id.layout_book_clickable_area));
        launcher.pass(1);
        launcher.tap(launcher.find("本棚へ"));
        launcher.pass(1);
        launcher.tap(launcher.find("少年漫画"));
        launcher.pass(3);

        launcher.tap(launcher.find("本棚"));
        launcher.pass(1);
        launcher.tap(launcher.find("少年漫画"));
        launcher.pass(4);
        assertNotNull(launcher.find("少年漫画"));
        assertEquals("covers on the new shelf", List.of("novel-01"), gridCovers(home.getWindow().getDecorView()));
        launcher.tap(launcher.find("book_shelf_header_search_field")); // focused, then a flick to 本棚
        launcher.flick("right");
        launcher.pass(3);
        assertEquals("本棚's covers after the flick", List.of("novel-01", "series-a-02"), gridCovers(home.getWindow().getDecorView()));
        launcher.menu();
        assertNotNull("the shelf's menu after a flick", launcher.find("本棚の編集"));
        launcher.menu();
    }

    /**
     * その他 (shown again from 本を本棚に追加): 一括ダウンロード asks with the count of the main shelf's downloadable works (both bought) and leaves the choosing mode; 設定 opens the settings
     * screen; back on the shelf, the cloud button (no account signed in) opens sign-in.
     */
    static void otherMenu(Launcher launcher) throws Exception {
        launcher.menu();
        launcher.tap(launcher.find("その他"));
        launcher.pass(1);
        launcher.tap(launcher.find("本を本棚に追加"));
        launcher.pass(1);
        launcher.back(); // the menu, put back, takes taps
        launcher.pass(1);
        launcher.tap(launcher.find("一括ダウンロード"));
        launcher.pass(1);
        assertNotNull("batch download asks", launcher.find("2冊"));
        assertNotNull(launcher.find("よろしいですか？"));
        launcher.tap(launcher.find("OK"));
        launcher.pass(2);
        assertNull("the shelf, out of the choosing mode, is no longer titled 編集", launcher.find("編集"));

        launcher.menu();
        launcher.tap(launcher.find("その他"));
        launcher.pass(1);
        launcher.tap(launcher.find("設定"));
        launcher.pass(2);
        assertEquals(PreferencesActivity.class, launcher.current().getClass());
        assertNotNull(launcher.find("サインイン"));
        launcher.back();
        launcher.pass(1);
        launcher.back();
        launcher.pass(2);

        launcher.tap(launcher.find("クラウド"));
        launcher.pass(2);
        assertNotNull("sign-in", launcher.find("パスワードを忘れた方"));
        launcher.back();
        launcher.pass(2);
    }

    /** The shelf-list row showing a title. */
    static View row(Launcher launcher, String title) {
        View view = launcher.find(title);
        while (!(view.getParent() instanceof DDListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static int top(Launcher launcher, String title) {
        int[] at = new int[2];
        row(launcher, title).getLocationInWindow(at);
        return at[1];
    }

    /** A finger put on a view, drawn slowly onto the top half of another, and lifted. */
    static void drag(Launcher launcher, View from, View onto) throws Exception {
        int[] a = new int[2];
        int[] b = new int[2];
        from.getLocationInWindow(a);
        onto.getLocationInWindow(b);
        float x = a[0] + from.getWidth() / 2f;
        float y = a[1] + from.getHeight() / 2f;
        float toY = b[1] + onto.getHeight() / 4f;
        View root = from.getRootView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 30, MotionEvent.ACTION_MOVE, x, y + (toY - y) * step / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, x, toY, 0));
        launcher.pass(1);
    }

    /** Starts the app, agrees to the EULA, opens the bookshelf link as another app would, closes the first-run note. */
    static Activity openShelf(Launcher launcher) throws Exception {
        Activity home = launcher.startAgreed();
        launcher.pass(2);
        launcher.open("com-access-bookshelf://");
        launcher.pass(2);
        home = launcher.current();
        assertNotNull("first-run note", launcher.find("購入した作品は本棚に並びます。"));
        launcher.tap(launcher.find("OK"));
        launcher.pass(5);
        return home;
    }

    /** The grid cell showing a work, or null. */
    static BookGridLineView$BookItemView cover(View view, String contentsId) {
        if (view instanceof BookGridLineView$BookItemView && view.isShown()
                && contentsId.equals(((BookGridLineView$BookItemView) view).contentsId)) {
            return (BookGridLineView$BookItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BookGridLineView$BookItemView found = cover(((ViewGroup) view).getChildAt(i), contentsId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The works whose cover the grid shows (a picture in a visible cell), sorted. */
    static List<String> gridCovers(View view) {
        List<String> ids = coversInOrder(view);
        ids.sort(null);
        return ids;
    }

    /** The works whose cover the grid shows, in the grid's order. */
    static List<String> coversInOrder(View view) {
        List<String> ids = new ArrayList<>();
        if (view instanceof BookGridLineView$BookItemView && view.isShown()) {
            ImageView cover = view.findViewById(R.id.bookshelf_shelf_item_cover);
            if (cover.getDrawable() instanceof BitmapDrawable) {
                ids.add(((BookGridLineView$BookItemView) view).contentsId);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ids.addAll(coversInOrder(((ViewGroup) view).getChildAt(i)));
            }
        }
        return ids;
    }
}
