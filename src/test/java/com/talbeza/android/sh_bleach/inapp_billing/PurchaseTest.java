package com.talbeza.android.sh_bleach.inapp_billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.start.Launcher;

/**
 * Getting a work from its detail screen. A free (0円) work is not billed: its order check goes to the licence,
 * which refuses: the app says the work is not bought and offers it for download again. A priced work: the order
 * check says a purchase is needed, the app gets a developer payload and asks the Play billing stand-in for a buy
 * intent, which it refuses (unpaid); the app shows its own purchase dialog and the work stays not bought.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PurchaseTest {
    @Test
    public void aFreeWorkGoesToTheLicenceAndAPricedOneEndsUnpaid() throws Exception {
        Launcher launcher = new Launcher();
        Activity home = launcher.openStore();

        launcher.tap("壁紙");
        launcher.tap("見本壁紙 夕焼け");
        launcher.tap("0円");
        launcher.tap("OK");
        for (int second = 0; second < 20 && Launcher.count("user_contents/check") < 1; second++) {
            launcher.pass(1);
        }
        launcher.pass(2);
        assertEquals("offered for download again", "ダウンロード", ((TextView) launcher.await("ダウンロード")).getText().toString());
        assertEquals("the free work asked the licence", 1, Launcher.count("user_contents/check"));
        assertEquals("the free work was not billed", 0, Launcher.count("api4app/v1/android_checkouts"));
        assertNotNull("the licence's refusal", launcher.await("このコンテンツは購入されていません"));
        launcher.tap("閉じる");
        launcher.pass(1);

        launcher.back();
        launcher.pass(1);
        launcher.tap("コミック");
        launcher.tap("見本コミック 第3巻");
        launcher.pass(2);
        launcher.tap("300円");
        launcher.tap("OK");
        // The billing activity's own dialog: the purchase did not go through.
        assertNotNull(launcher.await(home.getString(home.getResources().getIdentifier(
                "contents_purchase_alert_restart_message", "string", home.getPackageName()))));
        assertFalse(Boolean.TRUE.equals(MGPurchaseContentsManager.getOnlineItem("series-a-03").isPurchased()));
        assertEquals("the priced work was billed", 1, Launcher.count("api4app/v1/android_checkouts"));
    }
}
