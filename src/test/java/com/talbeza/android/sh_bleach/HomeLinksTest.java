package com.talbeza.android.sh_bleach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import nativestubs.ShadowLoadingWebView;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;

import com.talbeza.android.sh_bleach.preference.SettingWebViewActivity;
import com.talbeza.android.sh_bleach.start.Launcher;

/**
 * The home screen's links: the top tab's news ticker opens its item's article page (stubs/server-data/articles)
 * in the in-app browser; the settings' privacy policy row shows the store's page (pages/privacy.html).
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeLinksTest {
    /**
     * One session (the feed's items are kept in static fields, RSSItemCache, which a second home screen in
     * this JVM would share): the ticker's first item, back, then settings' privacy policy row.
     */
    @Test
    public void tickerItemOpensItsArticleAndPrivacyPolicyShowsTheStorePage() throws Exception {
        Launcher launcher = home();
        View item = null;
        for (int second = 0; second < 10 && item == null; second++) {
            launcher.pass(1);
            item = launcher.find("ストアを開きました");
        }
        assertNotNull("the feed's first item in the ticker", item);
        launcher.tap(item);
        String page = pageText(launcher, "見本ストアが開きました");
        assertEquals(DefaultWebActivity.class, launcher.current().getClass());
        assertTrue(page, page.startsWith("ストアを開きました"));

        launcher.current().onBackPressed();
        launcher.pass(1);
        launcher.tap(launcher.current().findViewById(0x7f0b00ea));
        launcher.pass(1);
        ListView list = shownList(launcher.find("お知らせを受け取る").getRootView());
        list.setSelection(list.getCount() - 1);
        launcher.pass(1);
        launcher.tap(launcher.find("プライバシーポリシー"));
        page = pageText(launcher, "見本ストアはお客様の情報");
        assertEquals(SettingWebViewActivity.class, launcher.current().getClass());
        assertTrue(page, page.startsWith("プライバシーポリシー"));
    }

    private static Launcher home() throws Exception {
        Launcher launcher = new Launcher();
        Activity home = launcher.start();
        launcher.find(home.getString(0x7f06001f)).performClick();
        launcher.pass(1);
        return launcher;
    }

    /** The text of the shown web page once it holds the given words (or whatever it shows after some seconds). */
    private static String pageText(Launcher launcher, String words) throws Exception {
        String text = "";
        for (int second = 0; second < 10 && !text.contains(words); second++) {
            launcher.pass(1);
            WebView page = shownWebView(launcher.current().getWindow().getDecorView());
            text = page == null ? "" : ((ShadowLoadingWebView) Shadow.extract(page)).getPageText().toString();
        }
        return text.trim();
    }

    private static WebView shownWebView(View view) {
        return (WebView) shown(view, WebView.class);
    }

    private static ListView shownList(View view) {
        return (ListView) shown(view, ListView.class);
    }

    private static View shown(View view, Class<? extends View> type) {
        if (!view.isShown()) {
            return null;
        }
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
