/*
 * Requests contents data for a list of IDs in one call. It hands the request a listener that
 * counts the shared latch down when the result arrives, so another thread can wait on it.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.List;
import java.util.concurrent.CountDownLatch;

// IDリストを指定して商品情報を取得するためのRunnable
class MGPurchaseContentsManager$15 implements Runnable {
    final MGPurchaseContentsManager owner;
    final List contentsIds;
    final CountDownLatch latch;

    MGPurchaseContentsManager$15(MGPurchaseContentsManager owner, List contentsIds, CountDownLatch latch) {
      this.owner = owner;
      this.contentsIds = contentsIds;
      this.latch = latch;
    }

    @Override
    public void run() {
      this.owner.requestContentsListByIds(this.contentsIds, new MGPurchaseContentsManager$15$1(this));
    }
}
