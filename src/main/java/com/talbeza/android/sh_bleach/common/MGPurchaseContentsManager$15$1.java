/*
 * Releases the latch on every result regardless of result code or error code, so the waiter is not
 * left blocked by a failed request.
 */
package com.talbeza.android.sh_bleach.common;

// 同期終了を受け取るリスナ
class MGPurchaseContentsManager$15$1 implements MGTaskManager$GetContentsListConnectionListener {
    final MGPurchaseContentsManager$15 parent;

    MGPurchaseContentsManager$15$1(MGPurchaseContentsManager$15 parent) {
        this.parent = parent;
    }

    @Override
    public final void onContentsResult(int resultCode, String errorCode) {
        this.parent.latch.countDown();
    }
}
