package com.talbeza.android.sh_bleach.viewer.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import com.talbeza.android.sh_bleach.DownloadedWork;
import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.start.Launcher;
import com.talbeza.android.sh_bleach.viewer.ViewerStarter;
import com.talbeza.android.sh_bleach.viewer.ibunko.ReaderActivity;

import com.talbeza.android.nfbookreader.StaticConfig;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Map;

/**
 * The reader's 設定 (SettingViewerActivity) over a downloaded Aozora text book (placed from behind the licence as
 * ReaderAozoraTest does): フォント, 文字サイズ and 背景色 (each a page of its own), 端末の明るさに合わせる, 明るさ, タップ範囲
 * and 文字の向き are changed, stored in config.plist when the screen closes, shown on the page (size, direction and
 * background reach the renderer and page view, brightness the window), and shown again when it reopens. 文字の向き
 * is chosen first: the toggles keep their choice until the screen closes, also past the pages.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ViewerSettingsTest {
    static final String CID = "aozora-01";

    @Test
    public void viewerSettingsAreStoredAndReadBack() throws Exception {
        Launcher launcher = new Launcher();
        Activity home = launcher.openStore();
        MGOnlineContentsListItem item = null;
        for (int second = 0; second < 20 && item == null; second++) {
            launcher.pass(1);
            item = MGContentsManager.getOnlineItem(CID);
        }
        PBApplication app = (PBApplication) home.getApplication();
        DownloadedWork.place(app, CID, "bunko", "aozora");
        ViewerStarter.openContentWithSync(launcher.current(), item, app.getDatabaseManager(), app.getPurchaseContentsManager(), null);
        launcher.pass(1);
        View yes = launcher.find(home.getString(com.talbeza.android.sh_bleach.R.string.yes_button));
        if (yes != null) {
            launcher.tap(yes);
        }
        for (int second = 0; second < 40 && !(launcher.current() instanceof ReaderActivity); second++) {
            launcher.pass(1);
        }
        launcher.pass(3);
        assertTrue(launcher.current() instanceof ReaderActivity);
        ReaderActivity reader = (ReaderActivity) launcher.current();
        float size = renderer(reader, "baseFontSize");

        openSettings(launcher);
        launcher.tap(launcher.find("横書き"));
        launcher.pass(1);
        launcher.tap(launcher.find("フォント"));
        launcher.pass(1);
        launcher.tap(launcher.find("ゴシック"));
        launcher.pass(3);
        launcher.tap(launcher.find("文字サイズ"));
        launcher.pass(1);
        launcher.tap(launcher.find("大"));
        launcher.pass(1);
        launcher.tap(launcher.find("背景色"));
        launcher.pass(1);
        launcher.tap(launcher.find("象牙"));
        launcher.pass(1);
        launcher.tap(find(row(reach(launcher, "端末の明るさに合わせる")), CheckBox.class));
        launcher.pass(1);
        tapAlong(find(row(reach(launcher, "明るさ")), SeekBar.class), 0.8f);
        launcher.pass(1);
        tapAlong(find(row(reach(launcher, "タップ範囲")), SeekBar.class), 0.5f);
        launcher.pass(1);
        launcher.back();
        launcher.pass(2);
        Map<?, ?> stored = stored();
        assertEquals("文字サイズ 大", 113, stored.get("fontsizepercent"));
        assertEquals("横書き", 1, stored.get("directionindex"));
        assertEquals("ゴシック", "libOTFShinGo.otf", stored.get("fontname"));
        assertEquals("背景色 象牙", false, stored.get("usedefaultcolor"));
        assertEquals("明るさ", 80, stored.get("nobel_brightness"));
        assertEquals("端末の明るさに合わせない", 0, stored.get("follow_system_brightness"));
        assertEquals("タップ範囲", 80, stored.get("novel_tap_page_move_area"));
        assertTrue("the page shows the larger size", (float) renderer(reader, "baseFontSize") > size);
        assertFalse("the page runs across", (boolean) renderer(reader, "vertical"));
        assertEquals("象牙 behind the page", (int) stored.get("colorback") | 0xff000000, (int) ReflectionHelpers.getField(reader.findViewById(R.id.reader_area), "defaultColor"));
        assertEquals("the window's brightness", 0.8f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

        openSettings(launcher);
        assertTrue("横書き read back", ((ToggleButton) launcher.find("横書き")).isChecked());
        assertNotNull("明るさ read back", launcher.find("80%"));
        assertFalse(find(row(reach(launcher, "端末の明るさに合わせる")), CheckBox.class).isChecked());
    }

    /** A field of the renderer laying out the reader's open book. */
    static <T> T renderer(ReaderActivity reader, String field) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(((com.talbeza.android.nfbookreader.PageView) reader.findViewById(R.id.reader_area)).contentOperator.book, "renderer"), field);
    }

    /** The settings as config.plist holds them. */
    static Map<?, ?> stored() throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(StaticConfig.configPath))) {
            return (Map<?, ?>) in.readObject();
        }
    }

    /** Opens the reader's menu (a tap on the page shows its bars) and its 設定. */
    static void openSettings(Launcher launcher) throws Exception {
        for (int second = 0; second < 20 && !Launcher.dialogs().isEmpty(); second++) {
            launcher.pass(1); // the page laid out anew: its loading dialog covers it until then
        }
        launcher.tap(launcher.current().getWindow().getDecorView());
        launcher.pass(1);
        launcher.menu();
        launcher.pass(1);
        launcher.tap(launcher.find("設定"));
        launcher.pass(2);
    }

    /** Scrolls the list down until the text shows whole. */
    static View reach(Launcher launcher, String text) throws Exception {
        for (int turn = 0; turn < 10; turn++) {
            View found = launcher.find(text);
            Rect seen = new Rect();
            if (found != null && found.getGlobalVisibleRect(seen) && seen.height() == found.getHeight()) {
                return found;
            }
            launcher.scroll(false);
            launcher.pass(1);
        }
        throw new AssertionError("no \"" + text + "\"");
    }

    static View row(View text) {
        View row = text;
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The first view of that class in the view's tree. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger put down on a bar at that fraction of its width and lifted there. */
    static void tapAlong(View bar, float fraction) {
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float x = at[0] + bar.getWidth() * fraction, y = at[1] + bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = bar.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
