/*
 * Requests contents data for a single ID. The listener it passes along releases the shared latch
 * once the request reports back, so a caller can block until then.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.concurrent.CountDownLatch;

// IDを指定して商品情報を取得するためのRunnable
class MGPurchaseContentsManager$14 implements Runnable {
    final MGPurchaseContentsManager owner;
    final String contentsId;
    final CountDownLatch latch;

    MGPurchaseContentsManager$14(MGPurchaseContentsManager owner, String contentsId, CountDownLatch latch) {
      this.owner = owner;
      this.contentsId = contentsId;
      this.latch = latch;
    }

    @Override
    public void run() {
      this.owner.requestContentsListById(this.contentsId, new MGPurchaseContentsManager$14$1(this));
    }
}
