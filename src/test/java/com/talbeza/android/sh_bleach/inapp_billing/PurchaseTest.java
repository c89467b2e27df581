package com.talbeza.android.sh_bleach.inapp_billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.start.Launcher;

/**
 * Buying a priced work from its detail screen: the order check says a purchase is needed, the app
 * gets a developer payload and asks the Play billing stand-in for a buy intent, which it refuses
 * (unpaid). The app then shows its own purchase dialog and the work stays not bought.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PurchaseTest {
    private static View await(Launcher launcher, String text) throws Exception {
        View view = launcher.find(text);
        for (int second = 0; second < 20 && (view == null || !view.isShown()); second++) {
            launcher.pass(1);
            view = launcher.find(text);
        }
        assertNotNull(text, view);
        return view;
    }

    @Test
    public void purchaseOfAPricedWorkEndsUnpaid() throws Exception {
        Launcher launcher = new Launcher();
        Activity home = launcher.start();
        launcher.find(home.getString(0x7f06001f)).performClick();
        launcher.pass(1);
        launcher.tap(home.findViewById(0x7f0b00e8));

        launcher.tap(await(launcher, "見本コミック 第3巻"));
        launcher.pass(2);
        launcher.tap(await(launcher, "300円"));
        launcher.tap(await(launcher, "OK"));
        // The billing activity's own dialog: the purchase did not go through.
        await(launcher, home.getString(home.getResources().getIdentifier(
                "contents_purchase_alert_restart_message", "string", home.getPackageName())));

        assertFalse(Boolean.TRUE.equals(MGPurchaseContentsManager.getOnlineItem("series-a-03").isPurchased()));
    }
}
