package com.talbeza.android.sh_bleach.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import com.talbeza.android.sh_bleach.start.Launcher;
import com.talbeza.android.sh_bleach.widget.PreviewView;

import stubserver.StoreServer;

/**
 * The store tab after the EULA: the contents list is fetched from the stub store server, stored, synced with the
 * user's contents (a work the test marks bought shows as bought) and shown in the tab's list (the comic tab lists
 * the works tagged "XMMixed" in store_front); its
 * 検索 tab finds works of that list by title or author as one types, and a work's detail there shows its preview
 * pictures and the sample's refusal; a store link searches or shows a launch type's list, and a set lists its works.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StoreListTest {
    static PreviewView previews(View view) {
        if (view instanceof PreviewView && view.isShown()) {
            return (PreviewView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PreviewView found = previews(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void storeTabListsTheStubWorksItsSearchFindsThemAndADetailShowsItsPreview() throws Exception {
        Launcher launcher = new Launcher();
        StoreServer.markBought(null, "pdf-01"); // the test's own purchase, for the bought state
        launcher.openStore();
        View title = launcher.await("見本コミック 第3巻");
        assertNotNull("a stub work in the store tab's list", title);
        assertTrue(title.isShown());
        assertNotNull("the work bought shows as bought", launcher.await("購入済み"));
        assertNull("and no price", launcher.find("$1.99"));

        launcher.tap(launcher.await("検索"));
        launcher.pass(1);

        assertTrue(launcher.type("花子"));
        assertNotNull("a work of the author", launcher.await("べつの物語 第1巻"));
        assertNotNull("another work of the author", launcher.find("見本小説 星の町"));

        ((EditText) launcher.find("花子")).setText(""); // the user deletes the query
        assertTrue(launcher.type("該当なし"));
        assertNotNull("the app's answer for no match", launcher.await("データがありません"));
        assertNull(launcher.find("見本小説 星の町"));

        ((EditText) launcher.find("該当なし")).setText("");
        assertTrue(launcher.type("星の町"));
        launcher.tap(launcher.await("見本小説 星の町"));
        assertNotNull("the work's detail", launcher.await("500円"));
        PreviewView gallery = null;
        for (int second = 0; second < 20 && (gallery == null || gallery.gallery.getCount() == 0); second++) {
            launcher.pass(1);
            gallery = previews(launcher.current().getWindow().getDecorView());
        }
        assertNotNull("the preview gallery", gallery);
        assertEquals("the stub's one preview picture", 1, gallery.gallery.getCount());
        assertTrue(StoreServer.requests().contains("previews/novel-01/novel-01_p1.png"));
        assertTrue("the gallery is laid out at the picture's height", gallery.gallery.getHeight() > 0);
        launcher.tap("試し読み"); // the detail inside the tab is resumed: the licence's refusal shows at once
        assertNotNull("the app's message", launcher.await("このコンテンツは購入されていません"));
        launcher.tap("閉じる");
        // Shown again, the picture is at hand before the detail has its size: the gallery takes the picture's height.
        launcher.open("com-access-store://?id=novel-01");
        launcher.pass(3);
        gallery = previews(launcher.current().getWindow().getDecorView());
        assertTrue("the picture on the detail's first display", gallery.gallery.getHeight() > 0);

        // A store link with a word that names no launch type searches for it; a launch type's link shows its tab.
        launcher.open("com-access-store://?search=花子");
        assertNotNull("the link's search lists the author's works", launcher.await("べつの物語 第1巻"));
        launcher.open("com-access-store://?search=wallpaper");
        assertNotNull("the store tab shows the wallpaper list", launcher.await("見本壁紙 夕焼け"));

        // A set's 収録作品 lists the works that name it as their parent.
        launcher.open("com-access-store://?id=series-a-set");
        launcher.tap("収録作品");
        assertNotNull("the set's works", launcher.await("見本コミック 第2巻"));
        assertNotNull(launcher.find("見本コミック 第3巻"));

        // Ten minutes on, the home screen's return updates the list again; the stub answers 304 and the list stays,
        // also at once on the return from a store link's detail, beneath which the updates that its link starts end.
        ShadowLooper.idleMainLooper(600, TimeUnit.SECONDS);
        launcher.back(); // from the set's detail
        launcher.pass(10);
        assertEquals("the update asked again", 2, Collections.frequency(StoreServer.requests(), "v1/contents"));
        launcher.tap("壁紙");
        launcher.tap("コミック");
        assertNotNull("the list's works after the update", launcher.await("見本コミック 第3巻"));
        assertNotNull("and the bought state", launcher.find("購入済み"));
        for (int link = 0; link < 3; link++) { // whether an update ends beneath the detail depends on the threads
            launcher.open("com-access-store://?id=novel-01");
            launcher.pass(5);
            launcher.back();
            launcher.idle();
            assertNotNull("the list's works at once after the return", launcher.find("見本コミック 第3巻"));
        }
    }
}
