/*
 * Tells the owning manager that the contents list was received, passing true, true, false and
 * status 0.
 */
package com.talbeza.android.sh_bleach.common;

class MGPurchaseContentsManager$16$1 implements Runnable {
    final MGPurchaseContentsManager$16 parent;

    MGPurchaseContentsManager$16$1(MGPurchaseContentsManager$16 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.manager.notifyContentsListReceived(true, true, false, 0);
    }
}
