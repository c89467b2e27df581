package com.talbeza.android.sh_bleach.preference;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.sh_bleach.start.Launcher;

/**
 * The purchase history of the stub store's test account, which has bought three works
 * (stubs/server-data/accounts.json).
 */
@RunWith(NativeStubRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PurchaseHistoryTest {
    @Test
    public void listsTheAccountsPurchasesWithTheirDates() throws Exception {
        Launcher launcher = new Launcher();
        Activity home = SignInTest.openSettings(launcher);
        View form = SignInTest.signInForm(launcher);
        ((EditText) form.findViewById(0x7f0b001f)).setText("reader@example.com");
        ((EditText) form.findViewById(0x7f0b0020)).setText("stub-pass-1");
        launcher.tap(form.findViewById(0x7f0b0021));
        launcher.pass(5);
        launcher.tap(launcher.find("OK"));
        launcher.pass(5);

        launcher.tap(launcher.find("購入履歴"));
        launcher.pass(3);
        assertNull(launcher.find("購入履歴はありません"));
        assertNotNull(launcher.find("見本小説 星の町"));
        assertNotNull(launcher.find("500円 / 2026/11/20"));
        assertNotNull(launcher.find("$1.99 / 2026/11/28"));
        assertNotNull(launcher.find("100円 / 2026/11/02"));
    }
}
