package com.talbeza.android.sh_bleach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import nativestubs.ShadowLoadingWebView;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.List;

import com.talbeza.android.sh_bleach.main.MainActivity;
import com.talbeza.android.sh_bleach.news.NewsPvListActivity;
import com.talbeza.android.sh_bleach.news.RSSTextView$RssItem;
import com.talbeza.android.sh_bleach.preference.AccountAuthActivity;
import com.talbeza.android.sh_bleach.preference.SettingWebViewActivity;
import com.talbeza.android.sh_bleach.store.ContentsDetailActivity;
import com.talbeza.android.sh_bleach.store.StoreContentsListActivity;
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
     * this JVM would share): the ticker's first item, back, settings' privacy policy row, back, then links.
     */
    @Test
    public void tickerArticlePrivacyPolicyAndLinksFromAnotherApp() throws Exception {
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

        launcher.back();
        launcher.pass(1);
        launcher.tap(launcher.current().findViewById(0x7f0b00ea));
        launcher.pass(1);
        while (launcher.find("プライバシーポリシー") == null && launcher.scroll(false)) {
            launcher.pass(1);
        }
        launcher.tap(launcher.find("プライバシーポリシー"));
        page = pageText(launcher, "見本ストアはお客様の情報");
        assertEquals(SettingWebViewActivity.class, launcher.current().getClass());
        assertTrue(page, page.startsWith("プライバシーポリシー"));
        launcher.back();
        launcher.pass(1);
        linksFromAnotherAppOpenTheirScreens(launcher);
    }

    /** A feed item's title without a "[category]" prefix is shown as it stands (the parse does not fail). */
    @Test
    public void feedTitleWithoutCategoryKeepsItsText() {
        assertEquals("お知らせ", RSSTextView$RssItem.stripCategory("お知らせ"));
        assertEquals("ストアを開きました", RSSTextView$RssItem.stripCategory("[article] ストアを開きました"));
    }

    /**
     * Links from another app (a web page, say) to each kind of screen the app's links name: a work's detail,
     * an unknown work (the app's 通信できませんでした…), the news list, the PV list whose item hands its video to a video
     * app, the contents tab, the store's comic list, a tag's list, the sign-in screen.
     */
    private static void linksFromAnotherAppOpenTheirScreens(Launcher launcher) throws Exception {
        assertEquals(ContentsDetailActivity.class, open(launcher, "com-access-store://?id=novel-01", "見本小説 星の町").getClass());
        launcher.back();
        open(launcher, "com-access-store://?id=unknown-99", "通信できませんでした。しばらくしてからお試しください。");
        launcher.back();
        launcher.pass(1);
        launcher.back();
        assertEquals(NewsPvListActivity.class, open(launcher, "com-access-news://", "見本コミック 第3巻を配信しました").getClass());
        launcher.back();
        open(launcher, "com-access-pv://", "見本マガジン 12月号の紹介");
        launcher.tap(launcher.find("見本マガジン 12月号の紹介"));
        launcher.pass(2);
        Intent video = handedOut(launcher).get(handedOut(launcher).size() - 1);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://www.youtube.com/watch?v=stubvideo01", video.getDataString());
        launcher.back();
        assertTrue(open(launcher, "com-access-contents://", "最新のお知らせ") instanceof MainActivity);
        assertTrue(((CompoundButton) launcher.current().findViewById(0x7f0b00e9)).isChecked());
        open(launcher, "com-access-store://?search=comic", "見本コミック 第3巻");
        assertTrue(((CompoundButton) launcher.current().findViewById(0x7f0b00e8)).isChecked());
        open(launcher, "com-access-store://?taggroup=genre&tag=少年&wording=少年", "見本コミック 第1巻");
        assertEquals(StoreContentsListActivity.class, launcher.current().getClass());
        launcher.back();
        assertEquals(AccountAuthActivity.class, open(launcher, "com-access-signin://", "パスワードを忘れた方").getClass());
    }

    /** Opens a link as another app does, and waits for the words to show; the screen then. */
    private static Activity open(Launcher launcher, String uri, String words) throws Exception {
        launcher.open(uri);
        for (int second = 0; second < 10 && launcher.find(words) == null; second++) {
            launcher.pass(1);
        }
        assertNotNull(uri + " shows " + words, launcher.find(words));
        return launcher.current();
    }

    /** The intents the app handed to other apps' screens (the launcher keeps them), oldest first. */
    @SuppressWarnings("unchecked")
    private static List<Intent> handedOut(Launcher launcher) throws ReflectiveOperationException {
        Field field = Launcher.class.getDeclaredField("handedOut");
        field.setAccessible(true);
        return (List<Intent>) field.get(launcher);
    }

    private static Launcher home() throws Exception {
        Launcher launcher = new Launcher();
        launcher.startAgreed();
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
