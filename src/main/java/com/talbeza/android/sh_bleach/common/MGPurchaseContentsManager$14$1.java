/*
 * Counts the latch down on any result, whatever the result code, so a thread waiting on it resumes
 * after both success and failure.
 */
package com.talbeza.android.sh_bleach.common;

// 同期終了を受け取るリスナ
class MGPurchaseContentsManager$14$1 implements MGTaskManager$GetContentsListConnectionListener {
    final MGPurchaseContentsManager$14 parent;

    MGPurchaseContentsManager$14$1(MGPurchaseContentsManager$14 parent) {
        this.parent = parent;
    }

    @Override
    public final void onContentsResult(int resultCode, String errorCode) {
        this.parent.latch.countDown();
    }
}
