/*
 * Drives one Launcher session through settings: a file written under the current storage root
 * moves onto the second volume once that volume is chosen, and signing out later removes a
 * downloaded work placed there. MGFileManager.getSdCardState() is read before and after the
 * choice, giving the roots that later file checks resolve against. Each tap is followed by pass so
 * the app's threads and the main looper finish before the next assertion.
 */
package com.talbeza.android.sh_bleach.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.start.Launcher;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The download storage, with the device's second volume (the start's SD card): 保存先 lists 本体 and SDカード1
 * with their free space; choosing SDカード1 makes it the storage, and すべて移動 moves what 本体 holds onto it.
 * Signing out then deletes every downloaded work (ContentsFileDeleteAllActivity and its service) and reports
 * that it has signed out.
 */
@RunWith(NativeStubRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StorageTest {
    @Test
    public void choosesTheSdCardMovesAllThereAndSignOutDeletesAll() throws Exception {
        Launcher launcher = new Launcher();
        Activity home = SignInTest.openSettings(launcher);
        // The root before any choice; the moved file must leave it.
        File internal = new File(MGFileManager.getSdCardState());
        // The path is relative to the current root, as the next check shows.
        assertTrue(MGFileManager.writeBytesToFile("page".getBytes(StandardCharsets.UTF_8), "moved-01/page.enc"));
        assertTrue(new File(internal, "moved-01/page.enc").isFile());

        launcher.tap(launcher.find("保存先"));
        launcher.pass(4);
        assertNotNull(launcher.find("本体"));
        assertNotNull(launcher.find("空き容量"));
        launcher.tap(launcher.find("SDカード1"));
        launcher.pass(2);
        assertEquals("保存先を変更しました", ShadowToast.getTextOfLatestToast());
        File sdCard = new File(MGFileManager.getSdCardState());
        // Unequal roots show the choice took effect; equal ones would make the later move checks
        // test one folder twice.
        assertFalse(sdCard.equals(internal));

        launcher.tap(launcher.find("保存先"));
        launcher.pass(4);
        launcher.tap(launcher.find("すべて移動"));
        launcher.pass(1);
        // The confirmation names the volume the contents go to.
        assertNotNull(launcher.find("ほかの保存先のコンテンツをすべてSDカード1へ移動しますか？"));
        launcher.tap(launcher.find("はい"));
        launcher.pass(3);
        assertNotNull(launcher.find("移動が完了しました。"));
        launcher.tap(launcher.find("OK"));
        launcher.pass(1);
        assertTrue("moved onto the SD card", new File(sdCard, "moved-01/page.enc").isFile());
        // A move, not a copy: the source must be gone.
        assertFalse("gone from 本体", new File(internal, "moved-01/page.enc").exists());
        launcher.back();
        launcher.pass(2);

        // The form's fields and button are found by id, not by text.
        View form = SignInTest.signInForm(launcher);
        ((EditText) form.findViewById(0x7f0b001f)).setText("reader@example.com");
        ((EditText) form.findViewById(0x7f0b0020)).setText("stub-pass-1");
        launcher.tap(form.findViewById(0x7f0b0021));
        launcher.pass(5);
        launcher.tap(launcher.find("OK"));
        launcher.pass(5);
        // Placed after the storage change, so its file is expected under sdCard.
        PurchaseHistoryTest.placeDownloadedWork((PBApplication) home.getApplication(), PurchaseHistoryTest.CID);
        // The work's file path relative to the storage root, built from its CID twice.
        String book = PurchaseHistoryTest.CID + "/" + PurchaseHistoryTest.CID + ".epub.enc";
        assertTrue(new File(sdCard, book).isFile());

        launcher.tap(launcher.find("サインアウト"));
        launcher.pass(2);
        launcher.tap(launcher.find("OK"));
        launcher.pass(6);
        assertNotNull(launcher.find("サインアウトしました。"));
        // Sign-out's deletion must reach the chosen volume, not only the original root.
        assertFalse("downloaded work deleted", new File(sdCard, book).exists());
    }
}
