package com.talbeza.android.sh_bleach.store;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.sh_bleach.start.Launcher;

import stubserver.StoreServer;

/**
 * Getting a work the test marks bought: 購入済み, then ダウンロード and the app's download notice ask the licence
 * (user_contents/check), which refuses, and the app says the work is not bought; 試し読み on an unbought work with
 * a sample asks the licence for the sample (user_contents/look_inside), which refuses the same way.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DownloadTest {
    /** Taps the view with that text once it shows and its window has laid it out. */
    private static void tap(Launcher launcher, String text) throws Exception {
        assertNotNull(text, StoreListTest.await(launcher, text));
        launcher.pass(1);
        launcher.tap(StoreListTest.await(launcher, text));
    }

    @Test
    public void aBoughtWorksDownloadAndASampleAskTheLicenceWhichRefuses() throws Exception {
        Launcher launcher = new Launcher();
        StoreServer.markBought(null, "pdf-01"); // the test's own purchase
        StoreListTest.openStore(launcher);
        tap(launcher, "Sample Guide (PDF)");
        tap(launcher, "購入済み");
        tap(launcher, "ダウンロード");
        tap(launcher, "OK"); // the app's download notice
        assertNotNull("the app's message", StoreListTest.await(launcher, "このコンテンツは購入されていません"));
        assertTrue("the licence was asked", StoreServer.requests().contains("user_contents/check"));
        tap(launcher, "閉じる");
        launcher.pass(1);
        launcher.back();

        // A sample of an unbought work.
        for (int i = 0; i < 4 && StoreListTest.await(launcher, "見本画集 色の本") == null; i++) {
            launcher.scroll(false);
        }
        tap(launcher, "見本画集 色の本");
        tap(launcher, "試し読み");
        assertNotNull("the app's message", StoreListTest.await(launcher, "このコンテンツは購入されていません"));
        assertTrue("the licence was asked for the sample", StoreServer.requests().contains("user_contents/look_inside"));
    }
}
