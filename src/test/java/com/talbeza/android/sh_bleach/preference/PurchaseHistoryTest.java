package com.talbeza.android.sh_bleach.preference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.sh_bleach.DownloadedWork;
import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.start.Launcher;

import stubserver.StoreServer;


/**
 * The purchase history of the stub store's test account, whose three purchases the test makes at the stub
 * (StoreServer.markBought with the account and a date): each listed with its price and purchase date; in 編集
 * mode the one whose files are on the device (placed by the test where a download stores them, as ReaderAozoraTest
 * does, after the sign-in, which empties the device's list of downloads) is selected and 削除 deletes its files,
 * while it stays in the history; a row tapped opens the work's detail; back, the settings list takes taps.
 */
@RunWith(NativeStubRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PurchaseHistoryTest {
    @Test
    public void listsTheAccountsPurchasesAndDeletesAWorksFiles() throws Exception {
        Launcher launcher = new Launcher();
        StoreServer.markBought("reader@example.com", "series-b-01", "2026-11-02 10:00:00");
        StoreServer.markBought("reader@example.com", "novel-01", "2026-11-20 21:30:00");
        StoreServer.markBought("reader@example.com", "pdf-01", "2026-11-28 08:15:00");
        Activity home = SignInTest.openSettings(launcher);
        View form = SignInTest.signInForm(launcher);
        ((EditText) form.findViewById(0x7f0b001f)).setText("reader@example.com");
        ((EditText) form.findViewById(0x7f0b0020)).setText("stub-pass-1");
        launcher.tap(form.findViewById(0x7f0b0021));
        launcher.pass(5);
        launcher.tap(launcher.find("OK"));
        launcher.pass(5);
        placeDownloadedWork((PBApplication) home.getApplication(), CID);
        assertTrue(MGFileManager.fileExists(CID + "/" + CID + ".epub.enc"));

        launcher.tap(launcher.find("購入履歴"));
        launcher.pass(3);
        assertNull(launcher.find("購入履歴はありません"));
        assertNotNull(launcher.find("見本小説 星の町"));
        assertNotNull(launcher.find("500円 / 2026/11/20"));
        assertNotNull(launcher.find("$1.99 / 2026/11/28"));
        assertNotNull(launcher.find("100円 / 2026/11/02"));

        launcher.tap(launcher.find("編集"));
        launcher.pass(1);
        View row = launcher.find("見本小説 星の町");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        launcher.tap(row.findViewById(R.id.view_preference_list_item_purchcth_ccpsecimg));
        launcher.pass(1);
        launcher.tap(launcher.find("削除"));
        launcher.pass(1);
        assertNotNull(launcher.find("選んだコンテンツを削除しますか？"));
        launcher.tap(launcher.find("OK"));
        launcher.pass(5);
        assertFalse("files deleted", MGFileManager.fileExists(CID + "/" + CID + ".epub.enc"));
        assertNotNull("still in the history", launcher.find("見本小説 星の町"));
        assertNotNull(launcher.find("編集"));

        launcher.tap(launcher.find("見本小説 星の町"));
        launcher.pass(2);
        assertNotNull("a row opens the work's detail", launcher.find("見本小説 星の町の説明文です。このストアの見本データです。"));

        launcher.back();
        launcher.pass(1);
        launcher.back();
        launcher.pass(1);
        launcher.tap(launcher.find("サインイン"));
        launcher.pass(2);
        assertNotNull("the settings list, put back, takes taps", launcher.find("メールアドレスの変更"));
    }

    static final String CID = "novel-01";

    /**
     * Puts the stub store's jar of a work and its licence where a download stores them (the jar's files under
     * "CID/", the licence in "CID/license", the info JSON in the database).
     */
    static void placeDownloadedWork(PBApplication app, String cid) throws Exception {
        DownloadedWork.place(app, cid, "novel", "epub");
        // As a finished download does (DownloadRunnable): the work's permission and downloaded state are read again.
        app.getPurchaseContentsManager().updatePermission(cid);
    }
}
