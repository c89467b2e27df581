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
 * 試し読み on an unbought work with a sample asks the licence for the sample (user_contents/look_inside), which
 * refuses, and the app says the work is not bought.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DownloadTest {
    @Test
    public void aSampleAsksTheLicenceWhichRefuses() throws Exception {
        Launcher launcher = new Launcher();
        launcher.openStore();
        for (int i = 0; i < 4 && launcher.await("見本画集 色の本") == null; i++) {
            launcher.scroll(false);
        }
        launcher.tap("見本画集 色の本");
        launcher.tap("試し読み");
        assertNotNull("the app's message", launcher.await("このコンテンツは購入されていません"));
        assertTrue("the licence was asked for the sample", StoreServer.requests().contains("user_contents/look_inside"));
    }
}
