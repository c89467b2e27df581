/*
 * Runs the settings tab's own rows in order. Two notice boxes are tapped, then the reset restores
 * them. The inquiry form is sent empty, then with a bad address, then filled. Stored values are
 * read back from the serialized config file, and the stub server's records confirm the support
 * page request and the sent inquiry. Every row is reached through reach, which scrolls until the
 * row is wholly visible. box climbs from a row's title to the row to find its check box.
 */
package com.talbeza.android.sh_bleach.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import com.talbeza.android.nfbookreader.StaticConfig;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.start.Launcher;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Map;

import stubserver.StoreServer;

/**
 * The settings tab's own rows: the notice check boxes store their values, 設定を初期化 stores the defaults and shows
 * them; お問い合わせ's link shows the support page, its form is checked (an empty name, a malformed address) and a
 * filled one is sent to the stub.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsTest {
    @Test
    public void noticeBoxesResetAndInquiryForm() throws Exception {
        Launcher launcher = new Launcher();
        Activity home = launcher.startAgreed();
        home.findViewById(0x7f0b00ea).performClick();
        launcher.pass(2);

        launcher.tap(reach(launcher, "お知らせを受け取る"));
        launcher.pass(1);
        launcher.tap(reach(launcher, "続刊のお知らせを受け取る"));
        launcher.pass(1);
        // After both boxes are tapped, "gcm" is stored as 0 and the notices box shows unchecked.
        assertEquals(0, stored().get("gcm"));
        assertEquals(false, box(reach(launcher, "お知らせを受け取る")).isChecked());

        launcher.tap(reach(launcher, "設定を初期化"));
        launcher.pass(1);
        launcher.tap(launcher.find("はい"));
        launcher.pass(1);
        // The reset confirms with a toast, shows both boxes checked and stores 1 for both keys.
        assertEquals("設定を初期状態に戻しました。", ShadowToast.getTextOfLatestToast());
        assertTrue("notices box", box(reach(launcher, "お知らせを受け取る")).isChecked());
        assertTrue("sequel box", box(reach(launcher, "続刊のお知らせを受け取る")).isChecked());
        assertEquals(1, stored().get("gcm"));
        assertEquals(1, stored().get("gcm_sequel"));

        launcher.tap(reach(launcher, "お問い合わせ"));
        launcher.pass(3);
        launcher.tap(reach(launcher, "サポートページを見る"));
        launcher.pass(3);
        // The support link must both open SettingWebViewActivity and reach the stub server, whose
        // request log holds "support".
        assertTrue("the support page", launcher.current() instanceof SettingWebViewActivity && StoreServer.requests().contains("support"));
        launcher.back();
        launcher.pass(1);
        // Sending the form with nothing entered stops at the empty-name message.
        launcher.tap(reach(launcher, "送信"));
        launcher.pass(1);
        assertNotNull("empty name", launcher.find("お名前を入力してください。"));
        launcher.tap(launcher.find("OK"));
        launcher.pass(1);
        // The three type calls fill name, address and message, which are the fields the stub
        // records below.
        assertTrue(launcher.type("見本 読者"));
        assertTrue(launcher.type("reader-at-example.com"));
        assertTrue(launcher.type("続刊の予定を教えてください。"));
        launcher.tap(reach(launcher, "送信"));
        launcher.pass(1);
        assertNotNull("malformed address", launcher.find("メールアドレスの形式が正しくありません。"));
        launcher.tap(launcher.find("OK"));
        launcher.pass(1);
        ((EditText) launcher.find("reader-at-example.com")).setText("reader@example.com");
        launcher.tap(reach(launcher, "送信"));
        launcher.pass(1);
        assertNotNull(launcher.find("送信しますか？"));
        // The confirm dialog also shows 送信, and this tap sends. The stub records the form's fields
        // under inquiry[...] keys.
        launcher.tap(launcher.find("送信"));
        launcher.pass(3);
        assertNotNull("sent", launcher.find("送信しました"));
        Map<String, String> sent = StoreServer.inquiries().get(0);
        assertEquals("見本 読者", sent.get("inquiry[name]"));
        assertEquals("reader@example.com", sent.get("inquiry[email]"));
        assertEquals("続刊の予定を教えてください。", sent.get("inquiry[message]"));
    }

    /** The settings as config.plist holds them. */
    static Map<?, ?> stored() throws Exception {
        // config.plist here is a Java-serialized Map. The asserts compare with the boxed Integers
        // 0 and 1, so a value stored as another number type would not be equal.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(StaticConfig.configPath))) {
            return (Map<?, ?>) in.readObject();
        }
    }

    /**
     * Climbs from the title view through its parents until the parent is the ListView, so that row
     * is the list item, and then looks up its check box.
     */
    static CheckBox box(View title) {
        View row = title;
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return (CheckBox) row.findViewById(R.id.setting_preference_checkbox);
    }

    /** Scrolls the screen's lists down, a screenful at a time, until the text shows. */
    static View reach(Launcher launcher, String text) throws Exception {
        // Tries up to 20 times. A view counts as reached only if its visible rectangle is as tall
        // as the view: a row 96 px high with 48 px on screen is clipped, so the list scrolls and
        // the search repeats.
        for (int turn = 0; turn < 20; turn++) {
            View found = launcher.find(text);
            Rect seen = new Rect();
            if (found != null && found.getGlobalVisibleRect(seen) && seen.height() == found.getHeight()) {
                return found;
            }
            // When scroll returns false the search stops, and the AssertionError names the missing
            // text.
            if (!launcher.scroll(false)) {
                break;
            }
            launcher.pass(1);
        }
        throw new AssertionError("no \"" + text + "\"");
    }
}
