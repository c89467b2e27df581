/*
 * Sends items to requestListByCidWithMode in count slices of at most 200, each with the sync flag
 * and a new callback holding this runnable.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.List;
import java.util.concurrent.CountDownLatch;

// items を 200 件ずつに分けて処理する
class MGPurchaseContentsManager$16$5 implements Runnable {
    List items;
    int        count;

    int        total;
    boolean    sync;
    Thread     thread;
    CountDownLatch latch;
    MGPurchaseContentsManager$16 owner;

    @Override
    public void run() {
        List subItems;

        for (int i = 0;i < count;i++) {
            // With total 450 and count 3 the slices are 0–200, 200–400 and 400–450.
            subItems = items.subList(i * 200,Math.min((i + 1) * 200,total));

            MGPurchaseContentsManager.requestListByCidWithMode(owner.manager, subItems, new MGPurchaseContentsManager$16$5$1(this),sync);
        }
    }
}
