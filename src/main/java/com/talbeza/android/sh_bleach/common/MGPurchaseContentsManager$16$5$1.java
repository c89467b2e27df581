/*
 * A nonzero result interrupts the parent's thread instead of releasing the latch, so a thread
 * blocked in CountDownLatch.await gets InterruptedException; a zero result counts the latch down.
 */
package com.talbeza.android.sh_bleach.common;

class MGPurchaseContentsManager$16$5$1 implements MGTaskManager$GetContentsListConnectionListener {
    final MGPurchaseContentsManager$16$5 parent;

    MGPurchaseContentsManager$16$5$1(MGPurchaseContentsManager$16$5 parent) {
        this.parent = parent;
    }

    @Override
    public final void onContentsResult(int done, String errorCode) {
      if(done != 0) {
          this.parent.thread.interrupt();
      } else {
          this.parent.latch.countDown();
      }

    }
}
