package com.talbeza.android.sh_bleach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.sh_bleach.start.Launcher;

import java.io.File;
import java.nio.file.Files;

/**
 * The store in maintenance (the stub answers every request 503 with its maintenance page,
 * stubs/server-data/maintenance.html, placed here by the test): the start's requests to the store fail one after
 * another, and the home screen shows the maintenance notice once; its OK closes it.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StoreMaintenanceTest {
    @Test
    public void maintenanceNoticeShowsOnce() throws Exception {
        File maintenance = new File("stubs/server-data/maintenance.html");
        try {
            Files.writeString(maintenance.toPath(), "<html><body><p>Offline for Maintenance</p></body></html>\n");
            Launcher launcher = new Launcher();
            launcher.startAgreed();
            launcher.pass(3);
            assertNotNull(launcher.find("ただいまメンテナンス中です。(H503)"));
            assertEquals(1, Launcher.dialogs().size());
            launcher.tap(launcher.find("OK"));
            launcher.pass(1);
            assertEquals(0, Launcher.dialogs().size());
        } finally {
            maintenance.delete();
        }
    }
}
