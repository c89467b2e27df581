/*
 * Runnable whose run method is empty, so running it does nothing.
 */
package com.talbeza.android.sh_bleach.common;

class MGPurchaseContentsManager$UpdateContentsListExecutor$1 implements Runnable {
    MGPurchaseContentsManager$UpdateContentsListExecutor$1() {
    }

    public void run() {
    }
}
