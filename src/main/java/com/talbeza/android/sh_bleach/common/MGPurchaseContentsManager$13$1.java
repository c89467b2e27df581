/*
 * Posted to the main handler, it calls the delete listener's onDeleteFinished on that thread.
 */
package com.talbeza.android.sh_bleach.common;

class MGPurchaseContentsManager$13$1 implements Runnable {
    final MGPurchaseContentsManager$13 parent;

    MGPurchaseContentsManager$13$1(MGPurchaseContentsManager$13 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.listener.onDeleteFinished();
    }
}
