package com.talbeza.android.sh_bleach.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncManager;

import stubserver.StoreServer;

import java.util.Map;

/**
 * The account scenes from the settings tab, with the stub store's accounts (stubs/server-data/accounts.json).
 */
@RunWith(NativeStubRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SignInTest {
    /**
     * In turn: the password reminder with an address the store does not know says the mail failed; sign-up sends
     * no birthday while none is chosen, and the address with the birthday and sex chosen in their rows (the store
     * mails the password); an account that already holds the store's five devices is asked to unregister one, and the list
     * shows them, the one tapped leaves it; with the test account a wrong password is refused with the app's
     * message and the right one ends signed in: the sign-out row is enabled, and the sign-in row shows the
     * account's form, locked, with the link that asks the store to change its address; サインアウト while a sync
     * runs waits for it, then signs out.
     */
    @Test
    public void signUpDeviceLimitSignInAndAddressChange() throws Exception {
        Launcher launcher = new Launcher();
        Activity home = openSettings(launcher);
        assertNull(((PBApplication) home.getApplication()).getAccountManager().getStoredAccountName());
        assertFalse("sign-out row", rowEnabled(launcher.find("サインアウト")));
        View form = signInForm(launcher);
        launcher.tap(launcher.find("パスワードを忘れた方"));
        launcher.pass(2);
        assertTrue(launcher.type("nobody@example.com"));
        launcher.tap(launcher.find("送信"));
        launcher.pass(3);
        assertNotNull("an unknown address", launcher.find("メールの送信に失敗しました。"));
        launcher.tap("OK");
        launcher.pass(1);
        launcher.back();
        launcher.pass(2);

        launcher.tap(launcher.find("新規登録"));
        launcher.pass(2);
        assertTrue(launcher.type("no-date@example.com"));
        launcher.tap(launcher.find("送信"));
        launcher.pass(3);
        assertNull("no birth date chosen, none sent", StoreServer.signUp("no-date@example.com").get("BIRTHDAY"));
        launcher.tap(launcher.find("OK"));
        launcher.pass(2);
        launcher.tap(launcher.find("新規登録"));
        launcher.pass(2);
        assertTrue(launcher.type("new-reader@example.com"));
        launcher.tap(launcher.find("生年月日"));
        launcher.pass(1);
        ((DatePickerDialog) Launcher.dialogs().get(Launcher.dialogs().size() - 1)).updateDate(1990, 4, 15);
        launcher.tap(launcher.find("OK"));
        launcher.pass(1);
        assertNotNull(launcher.find("1990/5/15"));
        launcher.tap(launcher.find("性別"));
        launcher.pass(1);
        launcher.tap(launcher.find("女性"));
        launcher.pass(1);
        launcher.tap(launcher.find("OK"));
        launcher.pass(1);
        launcher.tap(launcher.find("送信"));
        launcher.pass(3);
        assertNotNull("mail sent", launcher.find("登録確認のメールを送信しました。"));
        Map<String, String> sent = StoreServer.signUp("new-reader@example.com");
        assertEquals("1", sent.get("SEX"));
        assertEquals("1990-05-15", sent.get("BIRTHDAY"));
        launcher.tap(launcher.find("OK"));
        launcher.pass(2);

        ((EditText) form.findViewById(0x7f0b001f)).setText("full@example.com");
        ((EditText) form.findViewById(0x7f0b0020)).setText("stub-pass-2");
        launcher.tap(form.findViewById(0x7f0b0021));
        launcher.pass(3);
        assertNotNull(launcher.find(home.getString(0x7f060373)));
        launcher.tap(launcher.find("端末の登録を解除"));
        launcher.pass(3);
        assertNotNull(launcher.find("端末の登録解除"));
        assertNotNull(launcher.find("Stub Phone 4 : Android v14"));
        launcher.tap(launcher.find("Stub Phone 2 : Android v14"));
        launcher.pass(1);
        assertNotNull(launcher.find("端末「Stub Phone 2 : Android v14」の登録を解除しますか？"));
        launcher.tap(launcher.find("はい"));
        launcher.pass(3);
        assertNull("unregistered", launcher.find("Stub Phone 2 : Android v14"));
        assertNotNull(launcher.find("Stub Phone 1 : Android v14"));
        launcher.back();
        launcher.pass(2);

        ((EditText) form.findViewById(0x7f0b001f)).setText("reader@example.com");
        ((EditText) form.findViewById(0x7f0b0020)).setText("wrong-pass");
        launcher.tap(form.findViewById(0x7f0b0021));
        launcher.pass(3);
        assertNotNull("wrong password refused", launcher.find(home.getString(0x7f0600cc)));
        launcher.tap(launcher.find("OK"));
        launcher.pass(1);
        ((EditText) form.findViewById(0x7f0b0020)).setText("stub-pass-1");
        launcher.tap(form.findViewById(0x7f0b0021));
        launcher.pass(5);
        assertNotNull("signed in", launcher.find(home.getString(0x7f06035c)));
        launcher.tap(launcher.find("OK"));
        launcher.pass(3);
        assertEquals("reader@example.com", ((PBApplication) home.getApplication()).getAccountManager().getStoredAccountName());
        assertTrue("sign-out row", rowEnabled(launcher.find("サインアウト")));

        form = signInForm(launcher);
        EditText account = (EditText) form.findViewById(0x7f0b001f);
        assertEquals("account shown", "reader@example.com", account.getText().toString());
        assertFalse("form locked", account.isEnabled());
        launcher.tap(launcher.find("メールアドレスの変更"));
        launcher.pass(2);
        assertNotNull(launcher.find("現在のメールアドレス: reader@example.com"));
        assertTrue(launcher.type("reader2@example.com"));
        launcher.tap(launcher.find("送信"));
        launcher.pass(3);
        assertNotNull("sent", launcher.find("メールアドレス変更の確認メールを送信しました。"));
        launcher.tap(launcher.find("OK"));
        launcher.pass(1);
        for (int i = 0; i < 3 && launcher.current() != home; i++) {
            launcher.back();
            launcher.pass(2);
        }

        // サインアウト while the content sync runs (the test holds its thread at its start): the app waits for
        // the sync, then asks and signs out
        SyncManager sync = ((PBApplication) home.getApplication()).getSyncManager();
        synchronized (sync) {
            sync.resetSyncInterval(SyncConfig$SyncType.CONTENT);
            sync.requestStartSync(SyncConfig$SyncType.CONTENT);
            assertTrue(sync.isRunning(SyncConfig$SyncType.CONTENT));
            launcher.tap(launcher.find("サインアウト"));
            launcher.pass(1);
            assertNotNull("waits for the sync", launcher.find("しばらくお待ちください…"));
        }
        launcher.pass(3);
        launcher.tap(launcher.find("OK"));
        launcher.pass(6);
        assertNotNull(launcher.find("サインアウトしました。"));
    }

    /** Starts the app, leaves the licence agreement and opens the settings tab. */
    static Activity openSettings(Launcher launcher) throws Exception {
        Activity home = launcher.startAgreed();
        home.findViewById(0x7f0b00ea).performClick();
        launcher.pass(2);
        return home;
    }

    /** Taps the settings tab's サインイン row: the sign-in scene's form. */
    static View signInForm(Launcher launcher) throws Exception {
        launcher.tap(launcher.find("サインイン"));
        launcher.pass(2);
        return launcher.find("パスワードを忘れた方").getRootView();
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
