package com.talbeza.android.sh_bleach.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.start.Launcher;

/**
 * Signing in from the settings tab with the stub store's account (stubs/server-data/accounts.json): a wrong
 * password is refused with the app's message, the right one ends signed in: the form shows the account, locked,
 * and back on the settings tab the sign-in row is disabled and the sign-out row enabled.
 */
@RunWith(NativeStubRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SignInTest {
    @Test
    public void signsInWithTheStoreAccountFromTheSettingsTab() throws Exception {
        Launcher launcher = new Launcher();
        Activity home = launcher.start();
        launcher.find(home.getString(0x7f06001f)).performClick();
        launcher.pass(1);
        home.findViewById(0x7f0b00ea).performClick();
        launcher.pass(2);
        assertNull(((PBApplication) home.getApplication()).getAccountManager().getStoredAccountName());

        launcher.tap(launcher.find("サインイン"));
        launcher.pass(2);
        View form = launcher.find("パスワードを忘れた方").getRootView();
        ((EditText) form.findViewById(0x7f0b001f)).setText("reader@example.com");
        ((EditText) form.findViewById(0x7f0b0020)).setText("wrong-pass");
        launcher.tap(form.findViewById(0x7f0b0021));
        launcher.pass(3);
        String refused = home.getString(0x7f0600cc);
        assertNotNull("wrong password refused", launcher.find(refused));
        launcher.tap(launcher.find("OK"));
        launcher.pass(1);

        ((EditText) form.findViewById(0x7f0b0020)).setText("stub-pass-1");
        launcher.tap(form.findViewById(0x7f0b0021));
        launcher.pass(5);
        assertNotNull("signed in", launcher.find(home.getString(0x7f06035c)));
        EditText account = (EditText) form.findViewById(0x7f0b001f);
        assertEquals("account shown", "reader@example.com", account.getText().toString());
        assertFalse("form locked", account.isEnabled());
        launcher.tap(launcher.find("OK"));
        launcher.pass(3);

        assertEquals("reader@example.com", ((PBApplication) home.getApplication()).getAccountManager().getStoredAccountName());
        assertFalse("sign-in row", rowEnabled(launcher.find("サインイン")));
        assertTrue("sign-out row", rowEnabled(launcher.find("サインアウト")));
    }

    private static boolean rowEnabled(View text) {
        View row = text;
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        return ((ListAdapter) list.getAdapter()).isEnabled(list.getPositionForView(row));
    }
}
