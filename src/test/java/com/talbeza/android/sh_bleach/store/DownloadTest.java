package com.talbeza.android.sh_bleach.store;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.sh_bleach.start.Launcher;

import stubserver.StoreServer;

/**
 * 試し読み on an unbought work with a sample asks the licence for the sample (user_contents/look_inside), which
 * refuses, and the app says the work is not bought; a comic's 0円 on its list row (a request the store retries)
 * waits (待機中) and is asked again (and the comic without a sample gains no 試し読み), which サインイン tells of;
 * meanwhile a refusal on another screen shows one message there; the bookshelf's 一括ダウンロード starts a
 * bought work's download, which asks the licence (user_contents/check).
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DownloadTest {
    @Test
    public void aSampleAsksTheLicenceWhichRefuses() throws Exception {
        Launcher launcher = new Launcher();
        StoreServer.markBought(null, "pdf-01"); // the test's own purchase, for the batch download
        launcher.openStore();
        launcher.await("見本コミック 第3巻"); // the store's list, loaded
        launcher.open("com-access-store://?id=novel-01");
        launcher.tap("試し読み");
        oneMessage(launcher); // the app's message, once
        assertTrue("the licence was asked for the sample", StoreServer.requests().contains("user_contents/look_inside"));
        launcher.back();
        launcher.pass(1);

        while (launcher.scroll(false)) {
            launcher.pass(1);
        }
        int asked = Launcher.count("user_contents/check");
        launcher.tap("0円");
        launcher.tap("OK"); // the app's download notice
        for (int second = 0; second < 20 && Launcher.count("user_contents/check") < asked + 2; second++) {
            launcher.pass(1);
        }
        assertTrue("a comic's request is asked again", Launcher.count("user_contents/check") >= asked + 2);
        View comic = row(launcher.find("見本コミック 第1巻"));
        assertNotNull("its row waits", shown(comic, "待機中"));
        assertNull("no message", launcher.find("このコンテンツは購入されていません"));
        assertNull("no 試し読み without a sample", shown(comic, "試し読み"));
        launcher.tap("設定");
        launcher.tap("サインイン");
        assertNotNull("a purchase pending", launcher.await("購入の処理中です。処理が終わってからもう一度お試しください。"));
        launcher.tap("OK");
        launcher.pass(1);

        // While the comic's row waits, a refusal on another screen (a tag's list) shows one message, on that screen.
        launcher.open("com-access-store://?taggroup=store_front&tag=Free");
        launcher.tap(shown(row(launcher.await("見本文庫 雨の日")), "0円"));
        launcher.tap("OK"); // the app's download notice
        oneMessage(launcher);
        launcher.back();
        launcher.tap("閉じる"); // the store tab's copy of that refusal's message, shown as the home screen comes back

        launcher.open("com-access-bookshelf://");
        launcher.tap("OK"); // the shelf's first-visit note
        launcher.pass(3);
        launcher.menu();
        launcher.tap("その他");
        launcher.tap("一括ダウンロード");
        launcher.tap("OK");
        for (int second = 0; second < 20 && !StoreServer.checked().contains("pdf-01"); second++) {
            launcher.pass(1);
        }
        assertTrue("the batch asked the bought work's licence", StoreServer.checked().contains("pdf-01"));
    }

    /** The licence's refusal shows one message, which 閉じる closes. */
    private static void oneMessage(Launcher launcher) throws Exception {
        assertNotNull(launcher.await("このコンテンツは購入されていません"));
        launcher.tap("閉じる");
        launcher.pass(1);
        assertNull("one refusal, one message", launcher.find("このコンテンツは購入されていません"));
    }

    /** The list row holding that view. */
    private static View row(View view) {
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The visible view in that one showing the text, or null. */
    private static View shown(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
