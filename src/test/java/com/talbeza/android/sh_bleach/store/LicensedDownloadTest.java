package com.talbeza.android.sh_bleach.store;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.talbeza.android.sh_bleach.DownloadedWork;
import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.common.ContentsListStatus;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager$DlReqInfo;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.start.Launcher;

import stubserver.StoreServer;

/**
 * Downloading a bought work from behind the licence: the stub's licence server refuses every check, so the test places
 * the work's licence (listing the jar's files) where a successful check writes it ("<cid>/license"), leaves the row
 * downloading as the app's request does, and makes the app's call after a successful check
 * (MGDownloadManager.postDownloadTask). The jar is fetched from the stub, checked and extracted under the data
 * folder, the download service shows its finish notification, and the work shows bought and downloaded.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LicensedDownloadTest {
    static final String CID = "pdf-01";

    @Test
    public void aLicensedWorkIsFetchedExtractedAndNotified() throws Exception {
        Launcher launcher = new Launcher();
        StoreServer.markBought(null, CID); // the test's own purchase
        Activity home = launcher.openStore();
        MGOnlineContentsListItem item = null;
        for (int second = 0; second < 20 && (item == null || !item.isPurchased()); second++) {
            launcher.pass(1);
            item = MGContentsManager.getOnlineItem(CID);
        }
        assertTrue("the store list holds " + CID + ", bought", item != null && item.isPurchased());

        DownloadedWork.licence(CID, "comic", "pdf");

        PBApplication app = (PBApplication) home.getApplication();
        item.setContentsStatus(ContentsListStatus.ContentsStatus.CONTENTS_DOWNLOADING); // as the app's request sets it
        MGDownloadManager$DlReqInfo request = new MGDownloadManager$DlReqInfo(CID, null, true, null, true, false, false,
                true, false, null);
        ReflectionHelpers.callInstanceMethod(app.getDownloadManager(), "postDownloadTask",
                ClassParameter.from(String.class, CID), ClassParameter.from(MGDownloadManager$DlReqInfo.class, request),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, true));

        File folder = new File(MGFileManager.getSdCardState(), CID);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int second = 0; second < 30 && !item.isPurchasedAndDownloaded(); second++) {
            launcher.pass(1);
        }
        assertTrue("the jar was fetched: " + StoreServer.requests(), StoreServer.requests().stream().anyMatch(path -> path.endsWith(CID + ".jar")));
        assertTrue("checked and extracted: " + Arrays.toString(folder.list()), new File(folder, CID + ".pdf.enc").isFile());
        assertTrue("the download service's finish notification", shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "ダウンロードが完了しました".contentEquals(n.tickerText)));
        assertTrue("the work shows downloaded: " + item.getContentsStatus(), item.isPurchasedAndDownloaded());
    }
}
