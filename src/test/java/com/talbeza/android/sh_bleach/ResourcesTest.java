package com.talbeza.android.sh_bleach;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Robolectric loads the app's manifest and aapt's resource package, with the ids public.xml pins. */
@RunWith(NativeStubRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {
    @Test
    public void pinnedStringResolvesFromTheAppsResourcePackage() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0x7f0600da, R.string.app_name);
        assertEquals("ブックリーダー", context.getString(0x7f0600da));
    }
}
